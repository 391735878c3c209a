/*
 * Shows a group chat's shared images in a three-column pull-to-refresh grid, where a tap opens the
 * image pager or, in select mode, marks images to save to external storage. onCreate reads the
 * group's image chats from the DB, and getData turns them into items for
 * ChatSharedImageGridViewAdapter. A pull refresh fetches talks from the network, writes them to
 * the DB and rebuilds the adapter. The select button, the item clicks and the download completion
 * all change isPreviewMode, selectedItem, selectedSharedImageList and the download bar together.
 * Each download tap starts one DownloadImageTask per selected image, and
 * showDownloadCompleteMessage resets the screen once every started task has finished.
 */
package com.zalvovan.ema.chat.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.ui.external.PullToRefreshBase;
import com.zalvovan.ema.chat.ui.external.PullToRefreshGridView;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.ImageChatObj;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.SaveBitmapToFile;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.platform.api.MobilePlatform;

public class ChatSharedImageActivity extends AppCompatActivity {

    private PullToRefreshGridView                   gridView;
    private ChatSharedImageGridViewAdapter          gridViewAdapter;
    private FrameLayout                             noImageLayout;
    private LinearLayout                            topLinearLayout;
    private FrameLayout                             progress;
    private FrameLayout                             downloadLayout;
    private Button                                  backpressButton;
    private TextView                                selectButton;
    private TextView                                title;

    /**
     * True while grid taps open the pager and false in select mode, where taps toggle selection.
     * The cancel branch of the select button, the refresh rebuild and a finished download batch
     * all set it back to true.
     */
    private boolean                                 isPreviewMode               = true;
    /**
     * Selected count shown in the title. The item click handler keeps it in step with
     * selectedSharedImageList, and it is reset to 0 whenever select mode ends.
     */
    private int                                     selectedItem                = 0;
    /**
     * Number of DownloadImageTasks finished since the last reset, counting failures too.
     * showDownloadCompleteMessage compares it with downloadTotal.
     */
    private int                                     downloadFlag                = 0;
    /**
     * Only contains items whose selected flag is true. Its size is added to downloadTotal, the
     * target that downloadFlag counts up to, each time a download starts.
     */
    private ArrayList<ChatSharedImage>              selectedSharedImageList     = new ArrayList<>();
    /**
     * Number of tasks the current batch waits for. A second download tap before the first batch
     * ends adds to it: 3 selected and two taps give 6, so completion fires only after the sixth
     * task.
     */
    private int                                     downloadTotal               = 0;
    /**
     * Set when any task in the batch yields no bitmap. The completion step then hides the progress
     * without the success dialog, and clears the flag for the next batch.
     */
    private boolean                                 downloadFailed              = false;

    /**
     * Group key from the launching intent, used for every DB query and network request here.
     */
    private long                                    groupSeq;
    /**
     * Latest DB snapshot of the group's image chats. onCreate and every getData call reassign it,
     * and its first row's talkSeq is the key sent on a pull refresh.
     */
    private List<ImageChatObj>                      imageTalkListOnDB           = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_messages_chat_setting_shared_image);

        // A missing extra gives 0, which is then used as the group key as is.
        groupSeq                    = getIntent().getLongExtra("groupSeq", 0);
        // This read only decides whether the empty layout is shown at the end of onCreate; getData
        // reads the DB again when the adapter is built.
        imageTalkListOnDB           = DBHelper.getInstance(getApplicationContext()).getImageChatList(groupSeq);

        topLinearLayout             = (LinearLayout)findViewById(R.id.nm_chat_shared_image_gridview_linearlayout);
        noImageLayout               = (FrameLayout)findViewById(R.id.nm_chat_shared_image_nothing_layout);
        progress                    = (FrameLayout)findViewById(R.id.nm_member_progress);
        downloadLayout              = (FrameLayout)findViewById(R.id.nm_chat_shared_image_download_layout);
        // An empty selection does nothing. Otherwise the progress overlay stays up until
        // showDownloadCompleteMessage sees every started task finish.
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //logic to download
                if (selectedSharedImageList.size() != 0) {
                    progress.setVisibility(View.VISIBLE);
                    // Added rather than assigned, so tasks still running from an earlier tap stay
                    // counted.
                    downloadTotal += selectedSharedImageList.size();

                    for (int i = 0; i < selectedSharedImageList.size(); i++) {
                        // One task per selected item; each task calls showDownloadCompleteMessage
                        // from its own onPostExecute on the UI thread.
                        new DownloadImageTask().execute(selectedSharedImageList.get(i));
                    }
                }
            }
        });

        backpressButton             = (Button)findViewById(R.id.nm_base_header_backpress_button);
        backpressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The header's close button serves as the select/cancel toggle, and its text shows which
        // action the next tap takes.
        selectButton                = (TextView)findViewById(R.id.nm_base_header_close_button);
        selectButton.setText(getString(R.string.SELECTION));
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // runOnUiThread runs the body at once when it is called on the UI thread, as click
                // handlers are.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Select mode is entered only from preview mode with at least one item.
                        // Any other tap, including one in preview mode on an empty grid, takes the
                        // reset branch.
                        if (true == isPreviewMode && gridViewAdapter.getCount() != 0) {
                            selectButton.setText(getString(R.string.CANCEL));

                            isPreviewMode = false;
                            for (int i = 0; i < gridViewAdapter.getCount(); i++) {
                                ChatSharedImage sharedImageData = gridViewAdapter.getItem(i);
                                sharedImageData.setSelectMode(true);
                            }
                            gridViewAdapter.notifyDataSetChanged();
                            // selectedItem is 0 here because every path that leaves select mode
                            // resets it, so the title shows a count of 0.
                            title.setText(String.format( getString(R.string.CHATROOM_SHARE_ALBUM_SELECTED) , selectedItem ));

                        } else {
                            // Leaving select mode clears every item's flags, the count and the
                            // selection list, and hides the download bar if it is showing.
                            selectButton.setText(getString(R.string.SELECTION));

                            isPreviewMode = true;
                            for (int i = 0; i < gridViewAdapter.getCount(); i++) {
                                ChatSharedImage sharedImageData = gridViewAdapter.getItem(i);
                                sharedImageData.setSelectMode(false);
                                sharedImageData.setSelected(false);
                            }
                            gridViewAdapter.notifyDataSetChanged();
                            title.setText(R.string.CHATROOM_SHARE_ALBUM_TITLE);

                            selectedItem = 0;
                            selectedSharedImageList.clear();
                            if (downloadLayout.getVisibility() == View.VISIBLE){
                                Animation fadeoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nm_fade_out);
                                downloadLayout.startAnimation(fadeoutAnimation);
                                downloadLayout.setVisibility(View.INVISIBLE);


                                // Removes the bottom margin that made room for the download bar.
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLinearLayout.getLayoutParams();
                                int pixels = 0;
                                params.bottomMargin = pixels;
                                topLinearLayout.setLayoutParams(params);
                            }
                        }
                    }
                });
            }
        });

        title = (TextView)findViewById(R.id.nm_base_header_title);
        title.setText(R.string.CHATROOM_SHARE_ALBUM_TITLE);


        // Each column is a third of the display width, rounded: 1080 px gives 360, and 1000 px
        // gives 333.33, rounded to 333. The adapter uses it as both the width and the height of
        // each thumbnail.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        double tmpWidth = (double) width/3.0;
        // Declared final so the refresh callback can reuse it when it builds a new adapter.
        final int columnWidth = (int) Math.round(tmpWidth);

        gridView = (PullToRefreshGridView) findViewById(R.id.nm_chat_shared_image_gridview);
        gridViewAdapter = new ChatSharedImageGridViewAdapter(this, R.layout.nm_messages_chat_setting_shared_image_row, getData(), columnWidth);
        gridView.setAdapter(gridViewAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //Get item at position
                ChatSharedImage sharedImageData = gridViewAdapter.getItem(position);

                // preview mode: open the image pager
                if (isPreviewMode) {
                    // The pager gets the group key and the tapped index, which follows the order
                    // of the DB list that getData built.
                    Intent intent = new Intent(ChatSharedImageActivity.this, ChatSharedImagePageViewActivity.class);
                    intent.putExtra("groupSeq", groupSeq);
                    intent.putExtra("selectedItem", position);
                    startActivity(intent);

                } else {
                    //toggling element select values.
                    if (gridViewAdapter.getItem(position).isSelected()) {
                        sharedImageData.setSelected(false);
                        // Pre-decrement makes the title show the new count: with 2 selected,
                        // unselecting one shows 1.
                        title.setText(String.format(getString(R.string.CHATROOM_SHARE_ALBUM_SELECTED), --selectedItem));

                        selectedSharedImageList.remove(gridViewAdapter.getItem(position));
                    } else {
                        sharedImageData.setSelected(true);
                        title.setText(String.format(getString(R.string.CHATROOM_SHARE_ALBUM_SELECTED), ++selectedItem));

                        selectedSharedImageList.add(gridViewAdapter.getItem(position));
                    }
                    gridViewAdapter.notifyDataSetChanged();

                    // The first selection shows the bar with a fade and gives the grid container a
                    // 50 dp bottom margin so the bar does not cover the last row.
                    if (selectedItem != 0) {
                        if (downloadLayout.getVisibility() != View.VISIBLE){
                            Animation fadeinAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nm_fade_in);
                            downloadLayout.startAnimation(fadeinAnimation);
                            downloadLayout.setVisibility(View.VISIBLE);

                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLinearLayout.getLayoutParams();
                            int pixels = Utils.getDpToPixel(ChatSharedImageActivity.this, 50);
                            params.bottomMargin = pixels;
                            topLinearLayout.setLayoutParams(params);

                        }
                    } else {
                        // The count is back at 0, so the bar is hidden and the margin removed;
                        // this branch runs without checking visibility.
                        Animation fadeoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nm_fade_out);
                        downloadLayout.startAnimation(fadeoutAnimation);
                        downloadLayout.setVisibility(View.INVISIBLE);

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLinearLayout.getLayoutParams();
                        int pixels = 0;
                        params.bottomMargin = pixels;
                        topLinearLayout.setLayoutParams(params);
                    }
                }
            }
        });


        // Fetches talks from the network using the first stored row's talkSeq, stores each
        // returned item as an image chat, then rebuilds the grid from the DB. onRefreshComplete is
        // posted for any result so the pull indicator stops.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                long requestTalkSeq = imageTalkListOnDB.get(0).getTalkSeq();
                Network.getGroupTalkContentsList(groupSeq, requestTalkSeq, false, new OnGetGroupTalkListCallback() {
                    @Override
                    public void onReceive(int result, int nothingData, TalkList talkList) {
                        // Only result 0 writes the returned items to the DB.
                        if (result == 0) {

                            for (int i = 0; i < talkList.infos.size(); i++) {
                                // Content is parsed as "[#[name|original|thumbnail]#]": the
                                // markers are stripped and the rest is split on "|". For example
                                // "[#[a.png|o|t]#]" becomes a.png, o and t, giving file name
                                // a.png, original image o and thumbnail t.
                                String regexedString = talkList.infos.get(i).content.replace("[#[", "").replace("]#]","");
                                String[] contentArray = regexedString.split("\\|");

                                ImageChatObj imageChatObj = new ImageChatObj();
                                imageChatObj.setGroupSeq(groupSeq);
                                imageChatObj.setFileName(contentArray[0]);
                                imageChatObj.setThumbnailImage(contentArray[2]);
                                imageChatObj.setOriginalImage(contentArray[1]);
                                imageChatObj.setCreationDate(talkList.infos.get(i).creationDate);
                                imageChatObj.setSenderCn(talkList.infos.get(i).senderCn);
                                imageChatObj.setTalkSeq(talkList.infos.get(i).talkSeq);

                                DBHelper.getInstance(ChatSharedImageActivity.this.getApplicationContext()).addImageChat(imageChatObj);
                            }
                        }
                        // The grid is rebuilt only when the response carried items; otherwise the
                        // current adapter and its selection stay as they are.
                        if (talkList != null && talkList.infos.size() > 0){

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // A fresh adapter re-reads the DB. Every item starts
                                    // unselected and outside select mode.
                                    // Select mode is left first, so the activity state matches the new items.
                                    if (!isPreviewMode && selectButton != null) {
                                        selectButton.performClick();
                                    }
                                    gridViewAdapter = null;
                                    gridViewAdapter = new ChatSharedImageGridViewAdapter(ChatSharedImageActivity.this, R.layout.nm_messages_chat_setting_shared_image_row, getData(), columnWidth);
                                    gridView.setAdapter(gridViewAdapter);

                                }
                            });

                        }

                        // Posted for every response, success or not, so the pull-to-refresh header
                        // is always released.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gridView.onRefreshComplete();
                            }
                        });
                    }
                });
            }

        });

        // Posted so it runs after the grid's first layout, when the last visible position is
        // known. Selecting that position scrolls the grid there.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                int lastSeletedPosition = gridView.getRefreshableView().getLastVisiblePosition();
                gridView.getRefreshableView().setSelection(lastSeletedPosition);
            }
        });


        //EMA Setting
        MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(6));

        // With no stored image chats, the empty-state layout replaces the grid.
        if (imageTalkListOnDB.size() == 0){
            setNoImageLayout();
        }
    }

    /**
     * Hides the select button along with the grid, so select mode cannot be entered while there
     * are no images.
     */
    private void setNoImageLayout(){
        noImageLayout.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        selectButton.setVisibility(View.GONE);
    }

    /**
     * Called after each finished task and does nothing until downloadFlag equals downloadTotal.
     * With 3 tasks, the first two calls see 1 and 2 against 3 and return; the third resets the
     * counters, shows the dialog unless a task failed, and leaves select mode.
     */
    private void showDownloadCompleteMessage(){
        if(downloadFlag == downloadTotal){
            // The counters and the failure flag are reset before the UI work is posted, so a new
            // batch counts from 0. The failure flag is copied first for use inside the runnable.
            downloadFlag = 0;
            downloadTotal = 0;
            final boolean failed = downloadFailed;
            downloadFailed = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls progress, so a task that finishes after the activity is
                    // destroyed stops here.
                    if (progress == null) {
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    if (!failed) {
                        DialogUtility.showOneButtonAlertDialog(ChatSharedImageActivity.this, getSupportFragmentManager(), null, getString(R.string.CHATROOM_SHARE_ALBUM_DOWNLOAD_COMPLTE), null);
                    }

                    selectedItem = 0;

                    // Clears the items that were downloaded, then every item in the adapter, so no
                    // item keeps a selected flag.
                    for(int i = 0 ; i < selectedSharedImageList.size() ; i++){
                        ChatSharedImage sharedImageData = selectedSharedImageList.get(i);
                        sharedImageData.setSelected(false);
                    }
                    selectedSharedImageList.clear();
                    selectButton.setText(getString(R.string.SELECTION));

                    isPreviewMode = true;
                    for (int i = 0; i < gridViewAdapter.getCount(); i++) {
                        ChatSharedImage sharedImageData = gridViewAdapter.getItem(i);
                        sharedImageData.setSelectMode(false);
                        sharedImageData.setSelected(false);
                    }
                    gridViewAdapter.notifyDataSetChanged();

                    // Hides the download bar and removes its margin, as the cancel branch of the
                    // select button does.
                    Animation fadeoutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.nm_fade_out);
                    downloadLayout.startAnimation(fadeoutAnimation);
                    downloadLayout.setVisibility(View.INVISIBLE);


                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topLinearLayout.getLayoutParams();
                    int pixels = 0;
                    params.bottomMargin = pixels;
                    topLinearLayout.setLayoutParams(params);

                    title.setText(R.string.CHATROOM_SHARE_ALBUM_TITLE);
                }
            });



        }
    }

    /**
     * Fetches one image's original URL on a background thread and decodes it into a Bitmap.
     * onPostExecute runs on the UI thread, saves the bitmap as a PNG in a folder on external
     * storage, asks the media scanner to index it, and counts the task as done.
     */
    private class DownloadImageTask extends AsyncTask<ChatSharedImage, Void, Bitmap> {
        ChatSharedImage  chatSharedImage;

        @Override
        protected Bitmap doInBackground(ChatSharedImage... params){

            // Kept in the field along with the parameter; only the original-image URL is read from
            // it.
            chatSharedImage = params[0];
            String toDownloadUrl = chatSharedImage.getOriginalImage();

            Bitmap bitmap = null;
            InputStream in = null;
            // Any exception while opening or decoding leaves bitmap null, which onPostExecute
            // counts as a failure.
            try{
                in = new URL(toDownloadUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // Closing is guarded and its own exception is caught, so a failed close does not
                // discard a bitmap that was already decoded.
                if (in != null) {
                    try{
                        in.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap result){

            if (result != null) {
                // The file name comes from System.nanoTime, so it does not depend on the image's
                // own file name.
                String fileName = System.nanoTime() + ".png";
                SaveBitmapToFile.Save(result, Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/" + fileName);
                File file = new  File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/" + fileName);
                // Scanning makes the saved file visible to gallery apps; the completion callback
                // does nothing.
                MediaScannerConnection.scanFile(ChatSharedImageActivity.this, new String[] { file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
            } else {
                downloadFailed = true;
            }

            // Counted whether or not the save happened, so a failed download still lets the batch
            // reach downloadTotal.
            downloadFlag++;
            showDownloadCompleteMessage();

        }
    }


    // Build grid items from the image chats stored in the DB
    private ArrayList<ChatSharedImage> getData() {
        // Rereads the DB, which also refreshes imageTalkListOnDB, and maps each row to a
        // ChatSharedImage. The sender's nickname is looked up from the group profile for each row.
        final ArrayList<ChatSharedImage> sharedImageList = new ArrayList<>();

        imageTalkListOnDB = DBHelper.getInstance(getApplicationContext()).getImageChatList(groupSeq);
        for(ImageChatObj imageChatObj : imageTalkListOnDB){
            String nickName = DBHelper.getInstance(getApplicationContext()).getGroupProfileMemberNickName(groupSeq, imageChatObj.getSenderCn());
            ChatSharedImage sharedImages = new ChatSharedImage(imageChatObj.getFileName(), imageChatObj.getThumbnailImage(), imageChatObj.getOriginalImage(), imageChatObj.getCreationDate(), nickName, false, false);
            sharedImageList.add(sharedImages);
        }

        return sharedImageList;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Nulls view fields so late callbacks can tell the activity is gone:
     * showDownloadCompleteMessage checks progress and the refresh rebuild checks selectButton.
     */
    @Override
    protected void onDestroy(){
        progress            = null;
        title               = null;
        selectButton        = null;
        backpressButton     = null;

        super.onDestroy();
    }
}
