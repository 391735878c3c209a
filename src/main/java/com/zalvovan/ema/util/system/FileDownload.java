/*
 * Each FileDownload instance serves one attachment and holds its chat row, its group and any local
 * path saved earlier. excute either opens the saved file, or checks the file name, registers
 * completeReceiver and enqueues the request, keeping the returned id. When the broadcast for that
 * id reports success, the receiver adds the local path to the chat description, saves the row
 * through DBHelper and signals mAfterDown, which opens the file. The fields id and downloadUri
 * carry state between these steps.
 */
package com.zalvovan.ema.util.system;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.ChatObj;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Downloads a chat attachment through DownloadManager into the public "everyZalvovan" folder. It
 * then rewrites the chat description to carry the local path, so later views open the file without
 * downloading again.
 */
public class FileDownload {
    private Context context;
    /**
     * Id returned by enqueue; completeReceiver ignores broadcasts for other ids and queries the
     * download status by this one.
     */
    private long id;
    private String saveFolder = "/everyZalvovan";
    private String fileName = "";
    private String fileExtend = "";
    /**
     * Set only when external storage is mounted; otherwise it stays null.
     */
    private String savePath;
    private Chat chatData;
    private long groupSeq;
    /**
     * Filesystem path of the file already downloaded, or null or empty. After a successful
     * download it is replaced with the new path.
     */
    private String downloadUri;

    private DownloadManager downloadManager;

    /**
     * 다운로드 매니저 생성
     * @param context
     * @param file_name
     * @param _chatData
     * @param _groupSeq
     * @param _downloadUri
     */
    public FileDownload(Context context,String file_name, Chat _chatData, long _groupSeq, String _downloadUri) {
        this.context = context;
        this.fileName = file_name;
        // Takes the text after the last dot, so "a.pdf" gives "pdf". With no dot, lastIndexOf
        // returns -1, so the whole name is kept.
        this.fileExtend = file_name.substring(file_name.lastIndexOf(".")+1, file_name.length());
        this.chatData = _chatData;
        this.groupSeq = _groupSeq;
        this.downloadUri = _downloadUri;

        // completeReceiver queries the download status through this instance.
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);


        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan";
            File file = new File(savePath);
            if (!file.exists())file.mkdir();
        }

        //sd카드가 있는 경우
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + saveFolder;
        }
    }

    /**
     * 파일 존재유무 확인
     * @return isExist 파일 존재 유무
     */
    public boolean isExistFile(){
        boolean isExist = false;

        // True only for a non-empty path that exists on disk now; a saved path whose file was
        // deleted reports false.
        if(downloadUri !=null && downloadUri.length()>0){
            File file = new File(downloadUri);
            if(file.exists()){
                isExist = true;
            }
        }

        return isExist;
    }

    /**
     * 다운로드 및 보기 실행
     * @param fileUrl
     */
    public void excute(String fileUrl) {
        //다운로드 파일이 이미 있는 경우 보기부터 실행
        if(downloadUri !=null && downloadUri.length()>0 && new File(downloadUri).exists()){
            showDownloadFile();
        }else {
            // The file name is checked before the receiver is registered, so a rejected name
            // returns without leaving a receiver registered.
            File saveDirectory = Environment.getExternalStoragePublicDirectory("everyZalvovan");
            if (!isInsideDirectory(saveDirectory, fileName)) {
                return;
            }

            IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered before enqueue so the completion broadcast cannot be missed. onReceive
            // unregisters it after the broadcast for this download.
            context.registerReceiver(completeReceiver, completeFilter);

            Log.e("test", "fileUrl : "+fileUrl);
            Log.e("test", "fileName : "+fileName);
            Uri urlToDownload = Uri.parse(fileUrl);
            DownloadManager.Request request = new DownloadManager.Request(urlToDownload);

            request.setTitle(fileName);
            request.setDescription("ema");
            request.setDestinationInExternalPublicDir("everyZalvovan", fileName);

            // Makes sure the public folder exists before the request is enqueued.
            saveDirectory.mkdirs();

            DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            id = downloadManager.enqueue(request);
        }
    }

    private static boolean isInsideDirectory(File directory, String name) {
        // A null or empty name fails. "a.pdf" passes, while "../a.pdf" resolves to the parent
        // folder and fails. An IOException also counts as outside.
        if (name == null || name.length() == 0) return false;
        try {
            // The trailing separator keeps a sibling such as "everyZalvovanX/f" from passing the
            // prefix check against "everyZalvovan".
            String base = directory.getCanonicalPath() + File.separator;
            return new File(directory, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 파일 보기
     */
    private void showDownloadFile(){

        Intent intent = new Intent();
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        Log.e("test", "downloadUri : "+downloadUri);

        File file = new File(downloadUri);
        // The extension comes from the saved path. Matching is case-sensitive, so "JPG" is mapped
        // but "PNG" is not, and an unmatched extension leaves the intent without data or type.
        fileExtend = downloadUri.substring(downloadUri.lastIndexOf(".")+1, downloadUri.length());

        if (fileExtend.equals("mp3")) {
            intent.setDataAndType(Uri.fromFile(file), "audio/*");
        } else if (fileExtend.equals("mp4")) {
            intent.setDataAndType(Uri.fromFile(file), "video/*");
        } else if (fileExtend.equals("jpg") || fileExtend.equals("jpeg") || fileExtend.equals("JPG") || fileExtend.equals("gif") || fileExtend.equals("png") || fileExtend.equals("bmp")) {
            intent.setDataAndType(Uri.fromFile(file), "image/*");
        } else if (fileExtend.equals("txt")) {
            intent.setDataAndType(Uri.fromFile(file), "text/*");
        } else if (fileExtend.equals("doc") || fileExtend.equals("docx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/msword");
        } else if (fileExtend.equals("xls") || fileExtend.equals("xlsx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
        } else if (fileExtend.equals("ppt") || fileExtend.equals("pptx")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint");
        } else if (fileExtend.equals("pdf")) {
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        } else if (fileExtend.equals("apk")) {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * download complete receiver
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("test", "completeReceiver called");
            // The default value is id itself, so a broadcast without the extra is treated as this
            // download.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id) != id) return;
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                Log.e("test", "completeReceiver successful1");
                Log.e("test", "completeReceiver : " + c);
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                //다운로드 성공한 경우
                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    Log.e("test", "completeReceiver successful2");
                    //성공한 파일의 주소 가져오기
                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    //디코딩 해주기
                    try {
                        // Decoding turns escapes such as "%20" back into plain characters before
                        // the path is shown and stored.
                        uriString = URLDecoder.decode(uriString, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //완료 알림 메세지 보이기
                    Toast.makeText(context, context.getString(R.string.DOWNLOAD_COMPLETE,uriString), Toast.LENGTH_SHORT).show();
                    //chat message 생성
                    String chat = chatData.getDescription();
                    // The description is expected as "[#[name|seq|url|size]#]". The markers are
                    // stripped and the rest is split on "|"; fewer than four parts skips the
                    // update.
                    if(true == chat.contains("[#[")) chat = chat.replace("[#[","");
                    if(true == chat.contains("]#]")) chat = chat.replace("]#]","");
                    String[] arr = chat.split("\\|");
                    Log.e("test", "completeReceiver successful :" + arr.length);
                    if (arr.length >= 4) {
                        String fileName = arr[0];
                        String fileSeq = arr[1];
                        String fileUrl = arr[2];
                        String fileSize = arr[3];
                        downloadUri = uriString.replace("file://", "");
                        StringBuffer url = new StringBuffer();
                        url.append("[#[");
                        url.append(fileName);
                        url.append("|");
                        url.append(fileSeq);
                        url.append("|");
                        url.append(fileUrl);
                        url.append("|");
                        url.append(fileSize);
                        url.append("|");
                        url.append(downloadUri);
                        url.append("]#]");
                        //chat 객체 업데이트
                        ChatObj chatObj = new ChatObj();
                        chatObj.setGroupSeq(groupSeq);
                        chatObj.setTalkSeq(chatData.getTalkSeq());
                        chatObj.setDescription(url.toString());
                        chatData.setDescription(url.toString());
                        //DB 업데이트
                        DBHelper.getInstance(context).updateChat(chatData);
                        mAfterDown.sendEmptyMessage(0);
                    }
                }
            }
            c.close();
            // Unregistered once this download's broadcast arrives, whether or not it succeeded, so
            // every later excute must register again.
            context.unregisterReceiver(completeReceiver);

            try {
                //다운로드 파일 열기
                downloadManager.openDownloadedFile(id).close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    @SuppressLint("HandlerLeak")
    Handler mAfterDown = new Handler() {
        public void handleMessage(android.os.Message msg) {
            showDownloadFile();
        }
    };
}
