/*
 * Uses Utils.stringSpanCheck to parse a chat message into a ChatEmoticon that records which tags
 * it has. Emoticon tags in parentheses may appear anywhere and are listed by name with their match
 * positions. A sticker tag counts only at the start, either alone or followed by text.
 * Utils.checkOrgnizationDate must report a reload as due when the saved date is not today.
 */
package com.zalvovan.ema.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.ChatEmoticon;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a chat row decides between sticker, single emoticon and text with emoticons. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void emoticonTagsAreFoundWithTheirPositions() {
        // A null first argument is accepted when only text is parsed.
        ChatEmoticon mixed = Utils.stringSpanCheck(null, "hi (emoticon_0_3) and (emoticon_0_10)");
        assertTrue(mixed.getIsContainEmoticon());
        assertFalse(mixed.getIsOnlyEmoticon());
        assertEquals("emoticon_0_3", mixed.getEmoticonList().get(0).getEmoticonName());
        // The positions are the tag's start and exclusive end: "(" sits at index 3 and the
        // 14-character tag ends before index 17.
        assertEquals(Arrays.asList(3, 17), mixed.getEmoticonList().get(0).getMatcherPositionList());
        assertEquals("emoticon_0_10", mixed.getEmoticonList().get(1).getEmoticonName());

        // A message that is nothing but one tag counts as emoticon-only.
        assertTrue(Utils.stringSpanCheck(null, "(emoticon_0_3)").getIsOnlyEmoticon());
        assertFalse(Utils.stringSpanCheck(null, "plain text").getIsContainEmoticon());
    }

    @Test
    public void stickerAloneOrBeforeText() {
        ChatEmoticon alone = Utils.stringSpanCheck(null, "(sticker_1_5)");
        assertTrue(alone.getIsOnlySticker());
        // The sticker name comes back without its parentheses.
        assertEquals("sticker_1_5", alone.getSticker());

        // Text after the sticker makes it "contains" but no longer "only".
        ChatEmoticon withText = Utils.stringSpanCheck(null, "(sticker_2_1)hello");
        assertTrue(withText.getIsContainSticker());
        assertFalse(withText.getIsOnlySticker());
        assertEquals("sticker_2_1", withText.getSticker());
    }

    @Test
    public void organizationIsReloadedOncePerDay() {
        Application app = RuntimeEnvironment.getApplication();
        // checkOrgnizationDate takes no context, so the application is set on EmaDataManager
        // before preferences are read.
        EmaDataManager.getInstance().setContext(app);
        PreferenceManager.saveOranizationDate(app, "20160301");
        // A saved day in the past means a reload is due.
        assertTrue(Utils.checkOrgnizationDate());

        // Saving today's date in the same yyyyMMdd form turns the check off until the day changes.
        PreferenceManager.saveOranizationDate(app, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertFalse(Utils.checkOrgnizationDate());
    }
}
