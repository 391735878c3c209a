/*
 * Pages a list of emoticons into a ViewPager, eight items per page, with each page shown as a
 * four-column grid. The constructor works out the page count once from the list size.
 * instantiateItem inflates a grid for one page, copies that page's slice of the list into the
 * grid's own adapter, and sends item taps to the supplied listener. Pages are added to and removed
 * from the pager directly, and the page view itself is the pager's key object.
 */
package com.zalvovan.ema.chat.ui.emoticon;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.model.Emoticon;

import java.util.ArrayList;
import java.util.List;

public class StickerViewPagerAdapter extends PagerAdapter {

    private Activity activity;

    private LayoutInflater layoutInflater;
    private EmoticonClickListener listener;

    /**
     * Page count, set only in the constructor, so later changes to the list do not change it.
     */
    private int count;

    private List<Emoticon> emoticonData;
    // items per page (sticker or emoticon)
    private int emotionCount = 8;

    public StickerViewPagerAdapter(Activity activity, List<Emoticon> emoticonList, EmoticonClickListener listener){
        this.count = 1;
        this.emoticonData = new ArrayList<>();
        this.activity = activity;
        this.emoticonData = emoticonList;
        this.listener = listener;
        layoutInflater = activity.getLayoutInflater();

        // page count 계산
        if(((emoticonList.size() - 1) % emotionCount) != 0) {
            // Worked example: 10 items give (10 - 1) % 8 = 1, so 9 / 8 + 1 = 2 pages; 17 items
            // take the else branch with 16 / 8 = 2 pages.
            this.count = (emoticonList.size() - 1) / emotionCount + 1;

        } else {
            this.count = (emoticonList.size() - 1) / emotionCount;

        }


    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View pager, int position) {

        // Inflated without a parent, because the view is attached to the pager further down.
        View itemView = layoutInflater.inflate(R.layout.nm_emoticon_gridview, null);
        GridView gridView = (GridView) itemView.findViewById(R.id.nm_emoticon_list);

        gridView.setNumColumns(4);
        // Page 2 covers indices 16 up to 24, cut down to the list size, so with 20 items it holds
        // indices 16 to 19.
        final int lowerBound   = position * emotionCount;


        int upperTemp = emotionCount * position + emotionCount;
        if(upperTemp > emoticonData.size()) {
            upperTemp = emoticonData.size();
        }
        final int upperBound   =  upperTemp;

        // The slice is copied into a list of its own so that tap positions in the grid index
        // straight into it.
        final List<Emoticon> emoticons  = new ArrayList<Emoticon>();
        for (Emoticon emoticon : emoticonData.subList(lowerBound, upperBound))
            emoticons.add(emoticon);

        EmoticonGridAdapter emoticonGridAdapter = new EmoticonGridAdapter(activity, emoticons);
        gridView.setAdapter(emoticonGridAdapter);

        // Send listener...
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped cell in this page's grid, not the pager position, so
                // it indexes the page-local list.
                Emoticon emoticon = emoticons.get(position);
                listener.onEmoticonClick(emoticon);
            }
        });

        ((ViewPager) pager).addView(itemView, 0);
        // Returning the view itself lets isViewFromObject match pages by identity.
        return itemView;
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
        ((ViewPager) pager).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null leaves the pager no saved state to hand back to restoreState.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
