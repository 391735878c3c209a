/*
 * Adapter that shows emoticons as image views sized from the screen width. The constructor
 * resolves each emoticon's drawable name to a resource id once and stores it at the same index in
 * a parallel list, with 0 for placeholders tagged "null". getView then reuses or creates an
 * ImageView, clears it, and loads the stored id through the Glide helper when it is nonzero.
 */
package com.zalvovan.ema.chat.ui.emoticon;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvovan.ema.data.model.Emoticon;
import com.zalvovan.ema.util.ui.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class EmoticonGridAdapter extends BaseAdapter {

    List<Emoticon> emoticons = new ArrayList<>();
    /**
     * Resolved drawable ids, index-aligned with emoticons; 0 means no image.
     */
    List<Integer> emoticonsIds = new ArrayList<>();
    private Activity activity;
    /**
     * Screen width in pixels, read once here; every cell size below is derived from it.
     */
    private int displayWidth = 0;

    public EmoticonGridAdapter(Activity activity, List<Emoticon> emoticons) {

        this.activity = activity;
        this.emoticons = emoticons;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        for (Emoticon emoticon : emoticons) {
            // Emoticons tagged "null" are empty placeholders without a drawable
            if(emoticon.getTag().equals("null")){
                emoticonsIds.add(0);
            }else {
                // getIdentifier returns 0 when no drawable has that name, so such emoticons also
                // get no image.
                int imageId = activity.getApplicationContext().getResources().getIdentifier(emoticon.getDrawableName(), "drawable", activity.getApplicationContext().getPackageName());
                emoticonsIds.add(imageId);
            }

        }
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int item) {
        return emoticons.get(item);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        Emoticon item = emoticons.get(index);
        ImageView imageView;
        // Placeholders show nothing and keep whatever layout params a recycled view had, or the
        // default for a new one.
        if(item.getTag().equals("null")){
            if (view != null) {
                imageView = (ImageView) view;
                imageView.setImageDrawable(null);
            } else {
                imageView = new ImageView(activity.getApplicationContext());
                imageView.setAdjustViewBounds(true);
            }
        }else {

            if (view != null) {
                imageView = (ImageView) view;
                imageView.setAdjustViewBounds(true);

                if (item.getType() == 0) {
                    // Type 0 cells on a 1080-pixel-wide screen: 1080/6 = 180, giving 160 by 150
                    // pixels.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth/6-20,displayWidth/6-30));

                }else if (item.getType() == 1) {

                    // Type 1 cells: 1080/4 = 270, giving 220 pixels square; other types keep
                    // existing params.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth/4-50,displayWidth/4-50));
                }
            } else {
                imageView = new ImageView(activity.getApplicationContext());
                imageView.setAdjustViewBounds(true);

                if (item.getType() == 0) {
                    imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth/6-20,displayWidth/6-30));

                } else if (item.getType() == 1) {
                    imageView.setLayoutParams(new AbsListView.LayoutParams(displayWidth/4-50,displayWidth/4-50));
                }
            }

            // Clearing first stops a recycled view from keeping its previous emoticon, notably
            // when the id is 0.
            imageView.setImageDrawable(null);
            if(emoticonsIds.get(index)!=0) {
                Glide.loadImage(activity, emoticonsIds.get(index), imageView);
            }

        }

        return imageView;
    }
}
