/*
 * Supplies the pages of the shared-image viewer. Each page is inflated from a detail layout, given
 * a zoomable image view that loads the original image asynchronously, and added to the pager. Taps
 * on every page go to the single listener supplied by the activity. The page view itself serves as
 * the key object, so lookups compare views by identity, and no state is kept across restores.
 */
package com.zalvovan.ema.chat.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnomex.ema.R;
import com.zalvovan.ema.chat.TouchImageView;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ChatSharedImagePagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private Activity activity;
    private FrameLayout progress;
    private List<ChatSharedImage> sharedImageList;
    private ChatSharedImagePagerClickListener clickListener;

    @SuppressLint("InflateParams")
    public ChatSharedImagePagerAdapter(Activity activity, List<ChatSharedImage> sharedImageList, ChatSharedImagePagerClickListener clickListener) {
        layoutInflater = LayoutInflater.from(activity.getApplicationContext());

        this.sharedImageList = sharedImageList;
        this.activity = activity;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return sharedImageList.size();
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(View pager, int position) {
        // Inflated without a parent; the pager becomes its parent through the addView call below.
        View view = layoutInflater.inflate(R.layout.nm_messages_chat_setting_shared_image_view_detail, null);

        settingUI(position, view);

        ((ViewPager) pager).addView(view, 0);

        return view;
    }

    private void settingUI(int index, View view) {
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.nm_messages_sharedimage_detail_image);

        LinearLayout.LayoutParams showImageLayoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Each page gets a new image view; its click forwards to the activity's listener, which
        // toggles the overlay bars.
        final TouchImageView showImage = new TouchImageView(activity);
        showImage.setLayoutParams(showImageLayoutParams);
        showImage.requestFocus();
        showImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick();
            }
        });

        linearLayout.addView(showImage);

        // Loads the full-size image, not the thumbnail. Only a completed load sets the bitmap, so
        // a failed or cancelled load leaves the page blank.
        String toLoadImage = sharedImageList.get(index).getOriginalImage();
        EmaDataManager.getInstance().getImageLoader().loadImage(toLoadImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showImage.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void startUpdate(View container) {

    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public boolean isViewFromObject(View pager, Object obj) {
        return pager == obj;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Drops the inflater, so instantiateItem cannot run after this.
     */
    public void onDestroy() {
        layoutInflater = null;
    }
}
