/*
 * Shows one image full screen from the URL in the "url" extra and lets the user save it as a file.
 * onCreate builds a zoomable TouchImageView inside the layout's LinearLayout and then asks the
 * shared image loader for the bitmap. The listener shows the progress frame when loading starts.
 * When loading completes, it puts the bitmap on screen and keeps it in imageBitmap. The save
 * button writes that kept bitmap as a PNG under everyZalvovan in external storage and asks the
 * media scanner to index it, so saving works only after a load has completed. onDestroy clears the
 * view fields and recycles the bitmap.
 */
package com.zalvovan.ema.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.util.system.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShowImageActivity extends AppCompatActivity
{
    private TouchImageView showImage;
    private FrameLayout progress;
    private Button backPressButton;
    private LinearLayout linearLayout;
    /**
     * Set only by onLoadingComplete and null until then. The save button tests it to choose
     * between saving and the error toast, and onDestroy recycles it.
     */
    private Bitmap imageBitmap;
    private Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_showimage);

        saveButton = (Button)findViewById(R.id.nm_messages_chat_showimage_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(imageBitmap != null) {
                    // nanoTime gives a new name on each tap, e.g. 123456789012.png, so saving the
                    // same image twice makes two files instead of overwriting one.
                    String fileName = System.nanoTime() + ".png";
                    // A profile photo can be saved before any chat screen has made the folder.
                    Utils.checkAndMakeExternalFolder();
                    Utils.saveBitmapToFile(imageBitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + "/everyZalvovan/"+ fileName);

                    Toast.makeText(getApplicationContext(), getString(R.string.THE_PHOTO_HAS_BEEN_SAVED), Toast.LENGTH_LONG).show();

                    // The URI points at the same path the bitmap was just written to, so the media
                    // scanner indexes the new PNG.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/everyZalvovan/" + fileName)));
                }
                else
                {
                    // Reached while the image is still loading or after a failed load, because
                    // imageBitmap is set only on success.
                    Toast.makeText(getApplicationContext(), getString(R.string.NOT_USE_SERVICE), Toast.LENGTH_LONG).show();
                }
            }
        });

        progress = (FrameLayout)findViewById(R.id.nm_messages_chat_showimage_progress);
        linearLayout = (LinearLayout)findViewById(R.id.nm_messages_chat_showimage_linearlayout);

        LinearLayout.LayoutParams showImageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        // Built in code and given MATCH_PARENT params so it fills the LinearLayout. The black
        // background shows around an image that does not fill the screen.
        showImage = new TouchImageView(getApplicationContext());
        showImage.setLayoutParams(showImageLayoutParams);
        showImage.setBackgroundColor(Color.parseColor("#000000"));
        showImage.requestFocus();

        linearLayout.addView(showImage);

        backPressButton = (Button)findViewById(R.id.nm_messages_chat_showimage_backpressed);
        backPressButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        String url = getIntent().getStringExtra("url");

        // The loader delivers its callbacks later, possibly after onDestroy, which is why
        // onLoadingComplete checks the fields that onDestroy nulls.
        EmaDataManager.getInstance().getImageLoader().loadImage(url, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                progress.setVisibility(View.VISIBLE);
            }

            // A failure leaves the progress frame shown and imageBitmap null, so a later save tap
            // shows the error toast.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                // After onDestroy these fields are null, so a load that finishes late returns here
                // without touching views or keeping the bitmap.
                if(showImage == null || progress == null)
                {
                    return;
                }
                showImage.setImageBitmap(loadedImage);
                imageBitmap = loadedImage;
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        showImage = null;
        progress = null;
        backPressButton = null;
        saveButton = null;
        linearLayout = null;

        // The bitmap held for saving is recycled here, and the null reset keeps the save path from
        // using it afterwards.
        if(imageBitmap != null)
        {
            imageBitmap.recycle();
            imageBitmap = null;
        }

        super.onDestroy();
    }
}
