/*
 * Splits a flat emoticon list into ViewPager pages of 17. The constructor fixes the page count by
 * rounding size / 17 up. instantiateItem builds each page's GridView from its slice, pads a short
 * slice with blank entries and appends a delete entry, so every page has 18 cells. A tap hands the
 * tapped Emoticon, blank and delete cells included, to the EmoticonClickListener.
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

public class EmoticonPagerAdapter extends PagerAdapter {
    private int emotionCount = 17;
    private int count = 1;
    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<Emoticon> emoticonData = new ArrayList<>();
    private EmoticonClickListener listener;

    public EmoticonPagerAdapter(
            Activity activity,
            List<Emoticon> emoticonList,
            EmoticonClickListener listener
    ) {
        this.activity = activity;
        this.emoticonData = emoticonList;
        this.listener = listener;
        this.layoutInflater = activity.getLayoutInflater();

        // Number of pagers
        if (emoticonList.size() % emotionCount != 0) {
            // For example, 40 entries give 40 / 17 + 1 = 3 pages, 34 give 2, and an empty list
            // gives 0, so no page is ever built for it.
            this.count = (emoticonList.size() / emotionCount) + 1;
        } else {
            this.count = emoticonList.size() / emotionCount;
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public synchronized Object instantiateItem(View pager, final int position) {
        View view = layoutInflater.inflate(R.layout.nm_emoticon_gridview, null);

        GridView gridview = (GridView) view.findViewById(R.id.nm_emoticon_list);

        // Page 2 of 40 entries takes 34 up to 40, clamped from 51 below, so it gets 6 entries.
        int start = position * emotionCount;
        int end = (position * emotionCount + emotionCount);
        if (end > emoticonData.size()) end = emoticonData.size();

        final List<Emoticon> emoticons = new ArrayList<>();
        for (Emoticon emoticon : emoticonData.subList(start, end)) {
            emoticons.add(emoticon);
        }

        if (emoticons.size() == emotionCount) {
            Emoticon delteEmoticon = new Emoticon(0, "emoticon_delete", "emoticon_delete");
            emoticons.add(delteEmoticon);

        } else {
            // This is always between 1 and 16 here, because a slice holds at most 17 entries and a
            // full one goes to the branch above, so the do-while ends. For 6 entries it adds 11
            // blanks.
            int addCount = emotionCount - emoticons.size();
            do {
                Emoticon blankEmoticon = new Emoticon(0, "null", "null");
                emoticons.add(blankEmoticon);
            } while (--addCount != 0);

            Emoticon delteEmoticon = new Emoticon(0, "emoticon_delete", "emoticon_delete");
            emoticons.add(delteEmoticon);
        }
        EmoticonGridAdapter emoticonGridAdapter = new EmoticonGridAdapter(activity, emoticons);
        gridview.setAdapter(emoticonGridAdapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Emoticon emoticon = emoticons.get(position);
                listener.onEmoticonClick(emoticon);
            }
        });

        ViewPager viewPager = (ViewPager) pager;
        // The page view itself is returned as the key, which is what isViewFromObject compares and
        // destroyItem removes.
        viewPager.addView(view, 0);

        return view;

    }

    @Override
    public void destroyItem(View pager, final int position, Object view) {
        ((ViewPager) pager).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View pager, Object obj) {
        return pager == obj;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
