/*
 * Builds and drives a chat panel that switches between a paged emoticon grid and paged sticker
 * sets. initialize looks up views in the host activity and in this layout, fills the emoticon
 * pager from emoticonData key 0, builds a sticker pager in code and loads sticker set 0 from
 * slices of key 1. Each tab, the show-emoticon button and the eight sticker buttons route to
 * onClick, which swaps panel visibility or calls setDefaultStickerView and then setStickerUi to
 * highlight a sticker button and reload the sticker pager. Both pagers keep a row of circle
 * indicators in step with the selected page, and selectedItem carries each sticker set's last page
 * across reloads. initialize has to run before any click or public call.
 */
package com.zalvovan.ema.chat.ui.emoticon;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Emoticon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the single click listener for every button it wires and tells them apart by view id in
 * onClick.
 */
public class EmoticonLayout extends RelativeLayout implements View.OnClickListener {

    private Activity activity;
    private LayoutInflater layoutInflater;

    private EmoticonClickListener emoticonClickListener;
    private StickerViewPagerAdapter pagerAdapter;

    /**
     * Key 0 holds the emoticon list, and key 1 holds the full sticker list that setStickerUi cuts
     * into sets by fixed index ranges.
     */
    private Map<Integer, List<Emoticon>> emoticonData;
    private Button[] menuButtons;
    /**
     * emoticonViewPager shows emoticons, while viewPager is the sticker pager, created in code and
     * given a new adapter on each sticker-set switch.
     */
    private ViewPager emoticonViewPager, viewPager;
    /**
     * Taken from the hidden template indicator in initialize and shared by every circle in both
     * indicator rows.
     */
    private LinearLayout.LayoutParams indicatorImageViewLayoutParams;
    private ImageView[] emoticonIndicatorCircle;
    private Button stickerMa9Button, stickerKKButton, stickerZalvovanButton, stickerPongButton, stickerGoGoGoButton, stickerAniButton, stickerSamButton, stickerPawButton;
    private RelativeLayout emoticonRelativeLayout, stickerRelativeLayout;
    private FrameLayout stickerFrameLayout;
    private FrameLayout frameLayout;
    private LinearLayout stickerLayout;
    private LinearLayout indicatorLinearLayout;

    /**
     * Offscreen page limit for both pagers, so up to 3 pages on each side of the current one stay
     * built.
     */
    private int pagerLimit = 3;
    /**
     * Length of menuButtons, which holds the emoticon tab and the sticker tab.
     */
    private int emoticonCount = 2;
    private Button selectedButton = null;
    /**
     * Maps a sticker set index to the page last shown in it, and a set never paged reads as page
     * 0.
     */
    private SparseIntArray selectedItem = new SparseIntArray();

    /**
     * Neither constructor builds anything, so onClick and setDefaultStickerView meet null fields
     * until initialize has run.
     */
    public EmoticonLayout(Context context) {
        super(context);
    }

    public EmoticonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All lookups except the emoticon pager go through activity.findViewById, so the activity's
     * layout must already hold these views. emoticonData needs keys 0 and 1, and key 1 needs at
     * least 163 entries, or the setStickerUi(0) call at the end throws IndexOutOfBoundsException
     * from subList.
     */
    public void initialize(Activity activity, OnClickListener closeEmoticonClickListener, EmoticonClickListener emoticonClickListener, Map<Integer, List<Emoticon>> emoticonData) {

        this.activity = activity;
        this.layoutInflater = activity.getLayoutInflater();
        this.emoticonData = emoticonData;
        this.emoticonClickListener = emoticonClickListener;

        menuButtons = new Button[emoticonCount];

        // Index 0 is the emoticon tab and index 1 the sticker tab.
        menuButtons[0] = (Button) activity.findViewById(R.id.nm_emoticon_default);
        menuButtons[0].setOnClickListener(this);
        menuButtons[1] = (Button) activity.findViewById(R.id.nm_sticker_default);
        menuButtons[1].setOnClickListener(this);

        /**
         * Emoticon View
         */
        emoticonRelativeLayout = (RelativeLayout) activity.findViewById(R.id.nm_emoticon_layout_emoticon);
        /**
         * Sticker View
         */
        stickerRelativeLayout = (RelativeLayout) activity.findViewById(R.id.nm_emoticon_layout_sticker);


        // Looked up through this layout rather than the activity, so the pager must be one of this
        // view's own children.
        emoticonViewPager = (ViewPager) findViewById(R.id.emoticon_view_pager);
        // The emoticon adapter stays local, and the pagerAdapter field is only assigned in
        // setStickerUi for the sticker pager.
        EmoticonPagerAdapter pagerAdapter = new EmoticonPagerAdapter(activity, emoticonData.get(0), emoticonClickListener);
        emoticonViewPager.setAdapter(pagerAdapter);
        emoticonViewPager.setOffscreenPageLimit(pagerLimit);
        selectedButton = menuButtons[0];
        selectedButton.setSelected(true);


        LinearLayout indecatorLinearLayout = (LinearLayout) activity.findViewById(R.id.nm_emoticon_layout_select_indicator_layout);
        int addImagecount = 0;
        // Circle count mirrors EmoticonPagerAdapter's page count (17 per page), so onPageSelected
        // can index the array by page. 34 entries give 34 / 17 = 2 circles, 35 give 35 / 17 + 1 =
        // 3, and an empty list gives 0.
        if (emoticonData.get(0).size() % 17 != 0) {
            addImagecount = (emoticonData.get(0).size() / 17) + 1;
        } else {
            addImagecount = emoticonData.get(0).size() / 17;
        }
        emoticonIndicatorCircle = new ImageView[addImagecount];

        // The XML indicator serves only as a template: its layout params are reused for the
        // generated circles, and it is hidden so it doesn't show up as an extra circle.
        final ImageView indecatorImageView = (ImageView) activity.findViewById(R.id.nm_emoticon_layout_select_indicator_imageview);
        indicatorImageViewLayoutParams = (LinearLayout.LayoutParams) indecatorImageView.getLayoutParams();
        indecatorImageView.setVisibility(View.GONE);
        for (int i = 0; i < addImagecount; i++) {
            // Circle 0 starts selected because the pager opens on page 0.
            emoticonIndicatorCircle[i] = new ImageView(activity.getApplicationContext());
            if (i == 0) {
                emoticonIndicatorCircle[i].setBackgroundResource(R.drawable.nm_selected_circle);
            } else {
                emoticonIndicatorCircle[i].setBackgroundResource(R.drawable.nm_defalut_circle);
            }
            emoticonIndicatorCircle[i].setLayoutParams(indicatorImageViewLayoutParams);
            indecatorLinearLayout.addView(emoticonIndicatorCircle[i]);
        }
        // Repaints every circle on each page change, so only the circle at the new position shows
        // selected.
        emoticonViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < emoticonIndicatorCircle.length; i++) {
                    if (i == position) {
                        emoticonIndicatorCircle[position].setBackgroundResource(R.drawable.nm_selected_circle);
                    } else {
                        emoticonIndicatorCircle[i].setBackgroundResource(R.drawable.nm_defalut_circle);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Button showEmoticon = (Button) activity.findViewById(R.id.nm_emoticon_show_emoticon);
        showEmoticon.setOnClickListener(this);


        // onClick maps each of these buttons to a fixed set index, and setDefaultStickerView
        // repaints all eight, so all of them must be found before it runs.
        stickerKKButton = (Button) activity.findViewById(R.id.nm_emoticon_kk);
        stickerKKButton.setOnClickListener(this);
        stickerZalvovanButton = (Button) activity.findViewById(R.id.nm_emoticon_zalvovan);
        stickerZalvovanButton.setOnClickListener(this);
        stickerPawButton = (Button) activity.findViewById(R.id.nm_emoticon_paw);
        stickerPawButton.setOnClickListener(this);
        stickerPongButton = (Button) activity.findViewById(R.id.nm_emoticon_pong);
        stickerPongButton.setOnClickListener(this);
        stickerMa9Button = (Button) activity.findViewById(R.id.nm_emoticon_ma9);
        stickerMa9Button.setOnClickListener(this);
        stickerGoGoGoButton = (Button) activity.findViewById(R.id.nm_emoticon_gogogo);
        stickerGoGoGoButton.setOnClickListener(this);
        stickerAniButton = (Button) activity.findViewById(R.id.nm_emoticon_ani);
        stickerAniButton.setOnClickListener(this);
        stickerSamButton = (Button) activity.findViewById(R.id.nm_emoticon_sam);
        stickerSamButton.setOnClickListener(this);


        // Cleared first so that a repeated initialize replaces the inflated sticker layout instead
        // of stacking a second copy.
        stickerFrameLayout = (FrameLayout) activity.findViewById(R.id.nm_emoticon_layout_sticker_framelayout);
        stickerFrameLayout.removeAllViews();
        // Inflated without a parent and added by hand, and frameLayout and indicatorLinearLayout
        // below are looked up inside this copy, not in the activity.
        stickerLayout = (LinearLayout) layoutInflater.inflate(R.layout.nm_emoticon_sticker_layout, null);
        stickerFrameLayout.addView(stickerLayout);

        frameLayout = (FrameLayout) stickerLayout.findViewById(R.id.nm_emoticon_sticker_framelayout);
        indicatorLinearLayout = (LinearLayout) stickerLayout.findViewById(R.id.nm_emoticon_sticker_select_indicator_layout);

        // Becomes the only child of frameLayout, and later set switches replace its adapter rather
        // than the pager itself.
        viewPager = new ViewPager(activity.getApplicationContext());

        viewPager.setOffscreenPageLimit(pagerLimit);
        frameLayout.removeAllViews();
        frameLayout.addView(viewPager);
        stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_pressed);
        // Opens on set 0, with no saved page yet, so it shows page 0.
        setStickerUi(0);

        // Runs after setStickerUi(0) and replaces the Zalvovan highlight set above, leaving KK
        // pressed to match set 0.
        setDefaultStickerView(0);
    }

    /**
     * Loads sticker set stickerIndex into the sticker pager, restores its last page and rebuilds
     * the indicator row. The sets are wired in onClick as 0 KK, 1 Zalvovan, 2 Paw, 3 Pong, 4 Ma9,
     * 5 GoGoGo, 6 Ani, 7 Sam. Any other index gives an empty list.
     */
    private void setStickerUi(final int stickerIndex) {

        // The previous listener still holds the old stickerIndex, so removing it first keeps the
        // adapter swap and setCurrentItem below from recording this set's page under the old index
        // in selectedItem.
        viewPager.setOnPageChangeListener(null);

        // Entries are copied into a new list, so the adapter gets no subList view backed by
        // emoticonData.get(1), although the Emoticon objects are shared. Each range needs get(1)
        // to reach its upper bound, and set 0 needs at least 163 entries.
        List<Emoticon> emoticons = new ArrayList<Emoticon>();
        if (stickerIndex == 0) {
            for (Emoticon emoticon : emoticonData.get(1).subList(163, emoticonData.get(1).size())) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 1) {
            for (Emoticon emoticon : emoticonData.get(1).subList(107, 153)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 2) {
            for (Emoticon emoticon : emoticonData.get(1).subList(85, 107)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 3) {
            for (Emoticon emoticon : emoticonData.get(1).subList(0, 21)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 4) {
            for (Emoticon emoticon : emoticonData.get(1).subList(21, 38)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 5) {
            for (Emoticon emoticon : emoticonData.get(1).subList(37, 54)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 6) {
            for (Emoticon emoticon : emoticonData.get(1).subList(53, 70)) {
                emoticons.add(emoticon);
            }
        } else if (stickerIndex == 7) {
            for (Emoticon emoticon : emoticonData.get(1).subList(69, 86)) {
                emoticons.add(emoticon);
            }
        }

        pagerAdapter = new StickerViewPagerAdapter(activity, emoticons, emoticonClickListener);
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);

        // Reopens the page last selected in this set. For example, returning to set 1 after
        // leaving it on page 2 shows page 2, and a set never paged opens on 0.
        int position = selectedItem.get(stickerIndex, 0);

        viewPager.setCurrentItem(position);

        // Gives one circle per 8 entries after the first, rounded up. Set 1's 46 entries give 45 /
        // 8 + 1 = 6, set 4's 17 give 16 / 8 = 2, and an empty list gives -1 / 8 + 1 = 1, because
        // integer division truncates toward zero.
        int viewCount;
        if ((emoticons.size() - 1) % 8 != 0) {
            viewCount = ((emoticons.size() - 1) / 8) + 1;
        } else {
            viewCount = (emoticons.size() - 1) / 8;
        }

        // Built anew on each call and captured by the listener below, and removeAllViews drops the
        // previous set's circles from the row.
        final ImageView[] stickerIndicatorCircle = new ImageView[viewCount];
        indicatorLinearLayout.removeAllViews();
        for (int i = 0; i < viewCount; i++) {

            stickerIndicatorCircle[i] = new ImageView(activity.getApplicationContext());
            // The restored page, not always page 0, starts highlighted.
            if (i == position) {
                stickerIndicatorCircle[i].setBackgroundResource(R.drawable.nm_selected_circle);
            } else {
                stickerIndicatorCircle[i].setBackgroundResource(R.drawable.nm_defalut_circle);
            }
            stickerIndicatorCircle[i].setLayoutParams(indicatorImageViewLayoutParams);
            indicatorLinearLayout.addView(stickerIndicatorCircle[i]);

        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // append acts like put when stickerIndex is not above every stored key, so this
                // overwrites the set's saved page rather than adding a duplicate.
                selectedItem.append(stickerIndex, position);

                for (int i = 0; i < stickerIndicatorCircle.length; i++) {
                    if (i == position) {
                        stickerIndicatorCircle[position].setBackgroundResource(R.drawable.nm_selected_circle);
                    } else {
                        stickerIndicatorCircle[i].setBackgroundResource(R.drawable.nm_defalut_circle);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * only apply KKSticker
     */
    private void checkNewStickerImage() {
        final String stickerNameKK = "kk";

        // When no date is stored yet, one is saved through PreferenceManager and today's date is
        // used instead, so the first check always shows the marker.
        String date = PreferenceManager.loadShownNewStickerDate(activity.getApplicationContext(), stickerNameKK);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date systemDate = new Date();
        if (date == null) {
            PreferenceManager.saveShownNewStickerDate(activity.getApplicationContext(), stickerNameKK);
            date = dateFormat.format(systemDate);
        }

        String systemTime = dateFormat.format(systemDate);

        ImageView newSticker = (ImageView) activity.findViewById(R.id.nm_emoticon_new);
        // The marker shows only while the stored string equals today's date formatted as yyyyMMdd,
        // and any other stored value hides it.
        if (date.equals(systemTime)) {
            newSticker.setVisibility(View.VISIBLE);
        } else {
            newSticker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the two tabs, the show-emoticon button and the eight sticker
        // buttons, so each is told apart by its id.
        int id = v.getId();

        switch (id) {
            case R.id.nm_emoticon_default: {
                // Find Emoticon
                emoticonRelativeLayout.setVisibility(View.VISIBLE);
                stickerRelativeLayout.setVisibility(View.GONE);

            }
            break;
            // Only opening the sticker tab refreshes the new-sticker marker, and it does so on
            // every open.
            case R.id.nm_sticker_default: {
                // Find Sticer
                emoticonRelativeLayout.setVisibility(View.GONE);
                stickerRelativeLayout.setVisibility(View.VISIBLE);
                checkNewStickerImage();
            }
            break;
            // Has the same effect as the emoticon tab.
            case R.id.nm_emoticon_show_emoticon: {
                emoticonRelativeLayout.setVisibility(View.VISIBLE);
                stickerRelativeLayout.setVisibility(View.GONE);
            }
            break;
            // Each sticker button moves the pressed highlight to itself, then loads its set at the
            // page last shown in it.
            case R.id.nm_emoticon_kk: {
                setDefaultStickerView(0);
                setStickerUi(0);
            }
            break;
            case R.id.nm_emoticon_zalvovan: {
                setDefaultStickerView(1);
                setStickerUi(1);
            }
            break;
            case R.id.nm_emoticon_paw: {
                setDefaultStickerView(2);
                setStickerUi(2);
            }
            break;
            case R.id.nm_emoticon_pong: {
                setDefaultStickerView(3);
                setStickerUi(3);
            }
            break;
            case R.id.nm_emoticon_ma9: {
                setDefaultStickerView(4);
                setStickerUi(4);
            }
            break;
            case R.id.nm_emoticon_gogogo: {
                setDefaultStickerView(5);
                setStickerUi(5);
            }
            break;
            case R.id.nm_emoticon_ani: {
                setDefaultStickerView(6);
                setStickerUi(6);
            }
            break;
            case R.id.nm_emoticon_sam: {
                setDefaultStickerView(7);
                setStickerUi(7);
            }
            break;
            // Ids of any other view that has this listener are ignored.
            default: {

            }
            break;
        }
    }


    /**
     * Gives every sticker button its normal drawable and the button for buttonNumber its pressed
     * one, using the set indices of setStickerUi. Numbers outside 0 to 7 change nothing. The
     * button fields stay null until initialize runs.
     */
    public void setDefaultStickerView(int buttonNumber) {

        if (buttonNumber == 0) {
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_pressed);
        } else if (buttonNumber == 1) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            // Overrides the normal drawable set earlier in this branch, since the last call wins.
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_pressed);
        } else if (buttonNumber == 2) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_pressed);
        } else if (buttonNumber == 3) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_pressed);
        } else if (buttonNumber == 4) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_pressed);
        } else if (buttonNumber == 5) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_pressed);
        } else if (buttonNumber == 6) {
            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_pressed);
        } else if (buttonNumber == 7) {

            stickerKKButton.setBackgroundResource(R.drawable.sticker_button_kk_drawable);
            stickerZalvovanButton.setBackgroundResource(R.drawable.sticker_button_zalvovan_drawable);
            stickerPawButton.setBackgroundResource(R.drawable.sticker_button_paw_drawable);
            stickerPongButton.setBackgroundResource(R.drawable.sticker_button_pong_drawable);
            stickerMa9Button.setBackgroundResource(R.drawable.sticker_button_ma9_drawable);
            stickerGoGoGoButton.setBackgroundResource(R.drawable.sticker_button_gogogo_drawable);
            stickerAniButton.setBackgroundResource(R.drawable.sticker_button_ani_drawable);
            stickerSamButton.setBackgroundResource(R.drawable.sticker_button_sam_pressed);

        }
    }
}
