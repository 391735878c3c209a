/*
 * Classifies a chat message by stripping every known emoticon and sticker tag from it, then
 * recording which kinds were found and whether any other text remains. checkContains walks the
 * default emoticon groups from EmaDataManager and runs the message through the emoticon or sticker
 * remover for each group. Each group's result feeds the next, so the flags and the leftover-text
 * test reflect all groups together. The getters report the flags as they stand after the last
 * checkContains call.
 */
package com.zalvovan.ema.util.system;

import android.text.SpannableStringBuilder;

import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Emoticon;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageChecker {
    /**
     * Both tag flags are only ever set to true in this class, so an instance reused for a second
     * message keeps earlier true values.
     */
    boolean isContainEmoticon = false;
    boolean isContainSticker = false;
    boolean isConatainText = false;

    public boolean getIsContainEmoticon() {
        return this.isContainEmoticon;
    }

    public boolean getIsContainSticker() {
        return this.isContainSticker;
    }

    public boolean getIsConatainText() {
        return this.isConatainText;
    }

    public void checkContains(String message) {
        Map<Integer, List<Emoticon>> emoticonData = EmaDataManager.getInstance().getDefaultEmoticonData();
        Set<Integer> keys = emoticonData.keySet();
        for (Integer key : keys) {
            List<Emoticon> emoticons = emoticonData.get(key);
            if (0 < emoticons.size()) {
                // The first entry's type decides for the whole group: type 0 is handled as
                // emoticons and any other value as stickers, and empty groups are skipped.
                if (emoticons.get(0).getType() == 0) {
                    message = containsEmoticons(emoticons, message);
                } else {
                    message = containsSticker(emoticons, message);
                }
            }
        }

        // Leftover whitespace counts as text, since only null or zero length clears the flag.
        if (null == message || 0 == message.length()) {
            isConatainText = false;
        } else {
            isConatainText = true;
        }
    }

    /**
     * Pattern.LITERAL makes regex symbols in a tag match as plain characters. Matches are searched
     * in the builder's current text, with offsets shifted by the characters already deleted.
     */
    private String containsEmoticons(List<Emoticon> emoticons, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder(message);

        for (Emoticon emoticon : emoticons) {
            String tag = emoticon.getTag();
            Pattern mPattern = Pattern.compile(tag, Pattern.LITERAL);
            Matcher matcher = mPattern.matcher(builder.toString());
            int removed = 0;
            while (matcher.find()) {
                // A literal match is as long as the tag. For example, the tag :) in a:)b:) is
                // found at 1 and 4, and after the first deletion the second match is deleted at 2
                // to 4.
                int size = tag.length();
                builder.delete(matcher.start() - removed, matcher.end() - removed);
                removed += size;
                isContainEmoticon = true;
            }
        }
        return builder.toString();
    }

    /**
     * Same removal as containsEmoticons, but it sets the sticker flag.
     */
    private String containsSticker(List<Emoticon> emoticons, String message) {
        SpannableStringBuilder builder = new SpannableStringBuilder(message);

        for (Emoticon emoticon : emoticons) {
            String tag = emoticon.getTag();
            Pattern mPattern = Pattern.compile(tag, Pattern.LITERAL);
            Matcher matcher = mPattern.matcher(builder.toString());
            int removed = 0;
            while (matcher.find()) {
                int size = tag.length();
                builder.delete(matcher.start() - removed, matcher.end() - removed);
                removed += size;
                isContainSticker = true;
            }
        }
        return builder.toString();
    }
}
