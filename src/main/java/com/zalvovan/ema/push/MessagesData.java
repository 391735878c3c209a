/*
 * Turns a raw chat message string into the text that push popups show. The constructor either
 * replaces attachment markers with a localized label or calls addSpans. addSpans pulls every
 * emoticon group from EmaDataManager and hands each non-empty group to searchEmoticon.
 * searchEmoticon rebuilds lastMessage with an ImageSpan over each occurrence of an emoticon tag,
 * sized by screen density, isSameSize and emoticon type. Callers read the result through
 * getLastMessage once construction is done.
 */
package com.zalvovan.ema.push;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Emoticon;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagesData {
    /**
     * Starts as the raw message and is replaced by a localized label or by spanned text.
     */
    private CharSequence lastMessage;
    private int density;
    /**
     * When true, attachments collapse to a label and all emoticons get small sizes; when false,
     * type 1 emoticons get large sizes.
     */
    private boolean isSameSize;

    public MessagesData(String lastMessage, Context ctx, boolean isSameSize) {
        this.lastMessage = lastMessage;
        this.density = ctx.getResources().getDisplayMetrics().densityDpi;
        this.isSameSize = isSameSize;

        if (isSameSize) {
            // An attachment's payload sits between "[#[" and "]#]"; a ".jpg" or ".png" anywhere in
            // the text makes it a picture, shown only as the PICTURE string.
            if (lastMessage.contains("[#[") && lastMessage.contains("]#]") && (lastMessage.contains(".jpg") || lastMessage.contains(".png"))) {
                this.lastMessage = ctx.getApplicationContext().getString(R.string.PICTURE);
            } else if (lastMessage.contains("[#[") && lastMessage.contains("]#]")) {
                // Markers are stripped and the rest is split on "|", so "[#[a.pdf|12]#]" gives the
                // file name "a.pdf". If only "|" remains, split returns an empty array and the raw
                // message is kept.
                String[] subStrings = lastMessage.replace("[#[", "").replace("]#]", "").split("\\|");
                if (subStrings.length > 0) {
                    String fileName = subStrings[0];
                    this.lastMessage = ctx.getApplicationContext().getString(R.string.FILE_NAME, fileName);
                }
            } else {
                addSpans(ctx, lastMessage);
            }
        } else {
            addSpans(ctx, lastMessage);
        }
    }

    private void searchEmoticon(Context ctx, List<Emoticon> list, CharSequence editTextContens) {
        // A null or empty message, or an empty group, leaves lastMessage as it was.
        if(ctx == null || list.size() == 0 || TextUtils.isEmpty(editTextContens)) return;

        // Built from the current lastMessage, so spans placed by earlier groups carry over.
        SpannableStringBuilder mSpannable = new SpannableStringBuilder(editTextContens);
        for (Emoticon emoticon : list) {
            String tag = emoticon.getTag();
            int type = emoticon.getType();

            // LITERAL matches the tag as plain text, so characters such as "(" in a tag need no
            // escaping.
            Pattern mPattern = Pattern.compile(tag, Pattern.LITERAL);
            Matcher mMatcher = mPattern.matcher(editTextContens);
            while (mMatcher.find()) {

                int res = ctx.getApplicationContext().getResources().getIdentifier(emoticon.getDrawableName(), "drawable", ctx.getApplicationContext().getPackageName());

                Drawable drawable = ctx.getApplicationContext().getResources().getDrawable(res);
                // Pixel sizes: with isSameSize every emoticon is 80 at 480 dpi or above and 40
                // below. Otherwise type 1 gets 220 or 130 and the rest 80 or 40. For example,
                // density 480, type 1 and isSameSize false give 220x220.
                int imgWidth = 40;
                int imgHeight = 40;
                if (isSameSize) {
                    if (density >= DisplayMetrics.DENSITY_XXHIGH) {
                        imgWidth = 80;
                        imgHeight = 80;
                    } else {
                        imgWidth = 40;
                        imgHeight = 40;
                    }
                } else {
                    if (density >= DisplayMetrics.DENSITY_XXHIGH) {
                        if (emoticon.getType() == 1) {
                            imgWidth = 220;
                            imgHeight = 220;
                        } else {
                            imgWidth = 80;
                            imgHeight = 80;
                        }
                    } else {
                        if (emoticon.getType() == 1) {
                            imgWidth = 130;
                            imgHeight = 130;
                        } else {
                            imgWidth = 40;
                            imgHeight = 40;
                        }
                    }
                }

                drawable.setBounds(0, 0, imgWidth, imgHeight);

                // Ranges that already hold an ImageSpan are skipped, so overlapping tags from
                // different groups are not drawn twice.
                ImageSpan[] oldSpans = mSpannable.getSpans(mMatcher.start(), mMatcher.end(), ImageSpan.class);

                if (oldSpans == null || oldSpans.length == 0) {
                    mSpannable.setSpan(new ImageSpan(drawable), mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        lastMessage = mSpannable;
    }

    private void addSpans(Context ctx, CharSequence editTextContens) {
        Map<Integer, List<Emoticon>> map = EmaDataManager.getInstance().getDefaultEmoticonData();
        Set<Integer> keys = map.keySet();
        // Each call searches lastMessage, which the previous call may already have replaced with
        // spanned text, so the spans build up across groups.
        for (Integer i : keys) {
            List<Emoticon> list = map.get(i);
            if (list.size() > 0) {
                searchEmoticon(ctx, list, lastMessage);
            }
        }
    }

    public CharSequence getLastMessage() {
        if (isSameSize) {
            return lastMessage;
        } else {
            return lastMessage;
        }
    }
}
