/*
 * Binds the shared-image items to grid cells, each cell a square thumbnail sized from the column
 * width passed in, plus a selection indicator set from the item's select-mode and selected flags.
 * The list is held as passed in, so the activity's changes to the items appear after
 * notifyDataSetChanged. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.zalvovan.ema.chat.setting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.util.ui.glide.Glide;

import java.util.ArrayList;

public class ChatSharedImageGridViewAdapter extends BaseAdapter {

    private int                                 layoutResourceId;
    private Activity                            activity;
    private ArrayList<ChatSharedImage>          data                = new ArrayList<>();
    private int width;

    public ChatSharedImageGridViewAdapter(Activity context, int layoutResourceId, ArrayList<ChatSharedImage> data, int width) {
        this.layoutResourceId = layoutResourceId;
        this.activity = context;
        this.data = data;
        this.width = width;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ChatSharedImage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        ChatSharedImage sharedImageData = data.get(position);

        // Only newly inflated rows are sized; a recycled row keeps the square size set when it was
        // first inflated.
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, null);

            holder = new ViewHolder();
            holder.thumbnailImage = (ImageView) row.findViewById(R.id.nm_chat_photo_thumbnail);
            holder.indicatorView = (ImageView) row.findViewById(R.id.nm_chat_photo_select_indicator);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.thumbnailImage.getLayoutParams();
            params.width = width;
            params.height = width;
            holder.thumbnailImage.setLayoutParams(params);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The thumbnail is loaded on every bind, so a recycled row shows the image for its new
        // position.
        Glide.loadImage(activity, sharedImageData.getThumbnailImage(), holder.thumbnailImage);
        holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Three indicator states: the pressed drawable for a selected item in select mode, the
        // default drawable for an unselected one, and hidden outside select mode.
        if (true == sharedImageData.isSelectMode() && true == sharedImageData.isSelected()){
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorView.setBackgroundResource(R.drawable.nm_chat_photo_select_pressed);
        }
        else if (true == sharedImageData.isSelectMode() && !sharedImageData.isSelected()){
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorView.setBackgroundResource(R.drawable.nm_chat_photo_select_default);
        }
        else{
            holder.indicatorView.setVisibility(View.GONE);
        }

        return row;

    }

    /**
     * Holds the two views looked up once per inflated row, so binding does not call findViewById
     * again.
     */
    static class ViewHolder {
        ImageView thumbnailImage;
        ImageView indicatorView;
    }
}
