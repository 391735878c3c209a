/*
 * Shows a group chat's shared images full screen in a swipeable pager and lets the user save the
 * image on screen to external storage. onCreate loads the group's image records from the database
 * and turns them into display items with sender nicknames. It then picks the starting page and
 * wires up the pager and the overlay bars. Each page change updates the shared index and the
 * counter, sender and date labels. A tap on an image toggles the bars through a listener passed to
 * the adapter, and the download button starts a background task that fetches, saves, media-scans
 * and confirms the image.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.ImageChatObj;
import com.zalvovan.ema.util.system.JodaDateUtil;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.CustomViewPager;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ChatSharedImagePageViewActivity extends AppCompatActivity {
    private ImageView backButtonImage;
    private TextView backButtonTitle;
    private TextView title;
    private TextView albumTitle;
    private TextView senderName;
    private TextView creationDate;
    private ImageButton downloadButton;
    /**
     * Chat group key from the intent; it is 0 when the extra is absent, and it is passed back when
     * opening the album screen.
     */
    private long groupSeq;
    /**
     * Page to open on; after onCreate it no longer follows swipes.
     */
    private int selectedItemIndex;
    /**
     * Position of the page currently shown; onPageSelected updates it and the download button
     * reads it, so a download targets the visible page.
     */
    private int index;
    private FrameLayout topFrameLayout;
    private FrameLayout bottomFrameLayout;
    private FrameLayout progress;
    private CustomViewPager viewPager;
    private ChatSharedImagePagerAdapter pagerAdapter;

    /**
     * setData fills this field and also returns it, so this field and the list handed to the
     * adapter are the same object.
     */
    private ArrayList<ChatSharedImage> sharedImageList;
    private List<ImageChatObj> imageTalkListOnDB = new ArrayList<>();

    private String date;

    /**
     * onCreate starts both bars INVISIBLE, so the first tap shows them and the next tap hides
     * them; the two bars always switch together.
     */
    private ChatSharedImagePagerClickListener clickListener = new ChatSharedImagePagerClickListener() {
        @Override
        public void onClick() {
            if (View.INVISIBLE == topFrameLayout.getVisibility()) {
                topFrameLayout.setVisibility(View.VISIBLE);
                bottomFrameLayout.setVisibility(View.VISIBLE);
            } else {
                topFrameLayout.setVisibility(View.INVISIBLE);
                bottomFrameLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an album screen for the same group if one is already on
     * the stack, and then this viewer closes.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ChatSharedImagePageViewActivity.this, ChatSharedImageActivity.class);
            intent.putExtra("groupSeq", groupSeq);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nm_messages_chat_setting_shared_image_view_pager);

        groupSeq = getIntent().getLongExtra("groupSeq", 0);
        selectedItemIndex = getIntent().getIntExtra("selectedItem", 0);
        date = getIntent().getStringExtra("date");

        // The records must be loaded before setData, which builds the display list from this
        // field. sharedImageList is only non-null after setData, and the title, sender and date
        // lines below read it.
        imageTalkListOnDB = DBHelper.getInstance(getApplicationContext()).getImageChatList(groupSeq);
        ArrayList<ChatSharedImage> imageData = setData();

        Log.print("imageData : " + imageData.size());

        // The date is used only when no explicit index was given. Each match overwrites the
        // previous one, so the last matching item wins: with selectedItem 0 and matches at
        // positions 1 and 3, the viewer opens page 3, shown as "4 / N". With no match it opens
        // page 0.
        if (0 == selectedItemIndex) {
            for (int i = 0; i < imageData.size(); i++) {
                if (imageData.get(i).getPhotoDate().equals(date)) {
                    selectedItemIndex = i;
                }
            }
        }

        // From here on at least one image is needed, because
        // sharedImageList.get(selectedItemIndex) throws on an empty list.
        index = selectedItemIndex;

        topFrameLayout = (FrameLayout)findViewById(R.id.nm_messages_sharedimage_detail_top_layout);
        topFrameLayout.setVisibility(View.INVISIBLE);

        bottomFrameLayout = (FrameLayout)findViewById(R.id.nm_messages_sharedimage_detail_bottom_layout);
        bottomFrameLayout.setVisibility(View.INVISIBLE);

        backButtonImage = (ImageView)findViewById(R.id.nm_messages_sharedimage_detail_back_button);
        backButtonImage.setOnClickListener(closeClickListener);

        backButtonTitle = (TextView)findViewById(R.id.nm_messages_sharedimage_detail_back_title);
        backButtonTitle.setOnClickListener(closeClickListener);

        title = (TextView)findViewById(R.id.nm_messages_sharedimage_detail_title);
        // The counter is one-based: position 0 of 5 images shows "1 / 5".
        title.setText((selectedItemIndex + 1) + " / " +sharedImageList.size());

        albumTitle = (TextView)findViewById(R.id.nm_messages_sharedimage_detail_album);
        albumTitle.setOnClickListener(albumClickListener);

        progress = (FrameLayout)findViewById(R.id.nm_messages_chat_showimage_progress);

        downloadButton = (ImageButton)findViewById(R.id.nm_messages_sharedimage_detail_download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               progress.setVisibility(View.VISIBLE);
               // Saves the image on screen at the moment of the tap. The spinner stays up until
               // the download task finishes.
               new DownloadImageTask().execute(sharedImageList.get(index));
           }
        });

        senderName = (TextView)findViewById(R.id.nm_messages_sharedimage_detail_sender);
        senderName.setText(sharedImageList.get(selectedItemIndex).getSenderName());

        creationDate = (TextView)findViewById(R.id.nm_messages_sharedimage_detail_date);
        creationDate.setText(JodaDateUtil.getDateChat(sharedImageList.get(selectedItemIndex).getPhotoDate(), getApplicationContext()));

        viewPager = new CustomViewPager(getApplicationContext());
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new ChatSharedImagePagerAdapter(this, imageData, clickListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0);
        viewPager.setInterceptTouchEvent(true);
        // The start page is set before the page listener is attached, so onPageSelected does not
        // fire for it; that is why the labels were filled by hand above.
        viewPager.setCurrentItem(selectedItemIndex);
        // ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                title.setText((index + 1) + " / " + sharedImageList.size());
                senderName.setText(sharedImageList.get(index).getSenderName());
                creationDate.setText(JodaDateUtil.getDateChat(sharedImageList.get(index).getPhotoDate(), getApplicationContext()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Called from onPostExecute and posted to the UI thread. It returns quietly if onDestroy has
     * already cleared progress, so no dialog opens for a closed screen.
     */
    private void showDownloadCompleteMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                DialogUtility.showOneButtonAlertDialog(
                    ChatSharedImagePageViewActivity.this,
                    getSupportFragmentManager(),
                    null,
                    getString(R.string.CHATROOM_SHARE_ALBUM_DOWNLOAD_COMPLTE),
                    null
                    );
            }
        });
    }

    /**
     * Looks up each sender's nickname in the group profile with one database call per record, and
     * passes false for the two trailing flags. Record order is kept, so pager positions follow
     * database order.
     */
    private ArrayList<ChatSharedImage> setData() {
        sharedImageList = new ArrayList<>();

        for (ImageChatObj imageChatObj: imageTalkListOnDB) {
            String nickName = DBHelper.getInstance(getApplicationContext()).getGroupProfileMemberNickName(groupSeq, imageChatObj.getSenderCn());

            ChatSharedImage sharedImage = new ChatSharedImage(
                imageChatObj.getFileName(),
                imageChatObj.getThumbnailImage(),
                imageChatObj.getOriginalImage(),
                imageChatObj.getCreationDate(),
                nickName,
                false,
                false
            );

            sharedImageList.add(sharedImage);
        }

        return sharedImageList;
    }

    /**
     * Downloads the original-size image of one item off the UI thread in doInBackground, then
     * writes the file and reports the result in onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<ChatSharedImage, Void, Bitmap> {
        ChatSharedImage chatSharedImage;

        public DownloadImageTask() {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap means the download or decode failed; the spinner is hidden and no
            // message is shown. progress can be null here if the screen was destroyed first.
            if (result == null) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                return;
            }

            // nanoTime gives each save its own name, such as "123456789.png", so saving the same
            // image twice makes two files.
            String fileName = System.nanoTime() + ".png";

            Utils.saveBitmapToFile(result, Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/" + fileName);

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/" + fileName);
            // Registers the new file with the media scanner so gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(
                ChatSharedImagePageViewActivity.this,
                new String[]{file.getAbsolutePath()},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                }
            );

            showDownloadCompleteMessage();
        }

        @Override
        protected Bitmap doInBackground(ChatSharedImage... params) {
            // Only the first argument is read; the download button passes exactly one image.
            chatSharedImage = params[0];

            String toDownloadUrl = chatSharedImage.getOriginalImage();

            Bitmap bitmap = null;

            InputStream in = null;
            // Any exception while opening or decoding is logged and leaves bitmap null.
            // BitmapFactory.decodeStream also returns null for data it cannot decode.
            try {
                in = new URL(toDownloadUrl).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not decoding succeeded; errors while closing are
                // only logged.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return bitmap;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears view references. A download can still finish after this point, which is why
        // onPostExecute and showDownloadCompleteMessage check progress for null.
        title = null;
        creationDate = null;
        senderName = null;
        albumTitle = null;
        backButtonTitle = null;
        backButtonImage = null;
        downloadButton = null;
        topFrameLayout = null;
        bottomFrameLayout = null;
        progress = null;
        viewPager = null;
        pagerAdapter = null;

        super.onDestroy();
    }
}
