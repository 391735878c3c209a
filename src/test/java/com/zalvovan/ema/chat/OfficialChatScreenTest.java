/*
 * Drives the official account notice screen under Robolectric. Notices are written to the local
 * database through DBHelper, OfficialChatActivity is opened either from the account's profile
 * screen or straight from IntentManager's intent, and the list adapter's rows are read back. Two
 * helpers split the adapter's OfficialNoticeData rows by message type: type 5 rows are counted as
 * date rows, and every other type is read as a notice. Each test signs in before it stores a
 * notice or builds a screen.
 */
package com.zalvovan.ema.chat;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.OfficialBuddyInfoActivity;
import com.zalvovan.ema.chat.ui.refreshablegridview.RefreshableListView;
import com.zalvovan.ema.core.Core;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.OfficialNoticeData;
import com.zalvovan.ema.util.system.JodaDateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An official account's notices (job 17), opened from its profile's "Send message", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfficialChatScreenTest {
    /**
     * The rule provides the server these screens talk to, and waitFor polls until a condition
     * holds or gives up.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The notices the list shows, top to bottom (date rows left out). */
    private static List<String> notices(ListAdapter adapter) {
        // Walks the positions from 0 upward, so the returned contents keep the list's
        // top-to-bottom order.
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);  // null for the pull header
            // The instanceof check also drops the null header row, because instanceof is false for
            // null.
            if (row instanceof OfficialNoticeData && ((OfficialNoticeData) row).getMessageType() != 5) {
                contents.add(((OfficialNoticeData) row).getContent());
            }
        }
        return contents;
    }

    /**
     * Uses the same type 5 test that notices() negates, so between them the two helpers cover
     * every OfficialNoticeData row exactly once.
     */
    private static int dateRows(ListAdapter adapter) {
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof OfficialNoticeData && ((OfficialNoticeData) row).getMessageType() == 5) {
                count++;
            }
        }
        return count;
    }

    /** A notice of Game One's account, kept from an earlier visit. */
    private OfficialNoticeObj stored(String contentType, String content, String openDate) {
        // The account code is fixed to "g1", so every notice stored here belongs to the account
        // both tests open.
        OfficialNoticeObj notice = new OfficialNoticeObj();
        notice.setAccountCode("g1");
        notice.setContent(content);
        notice.setContentType(contentType);
        notice.setOpenDate(openDate);
        // The notice is saved before any activity is built, so it is already in the database when
        // the screen loads on setup.
        DBHelper.getInstance(app).addNotice(notice);
        // Returned so that tests can compare the screen against its content and open date.
        return notice;
    }

    @Test
    public void job17_theNoticeSeenBeforeComesFromTheDbAndOlderOnesOnPull() throws Exception {
        Screens.signIn(app);
        // The latest published notice of Game One.
        OfficialNoticeObj seen = stored("3", "{\"gameCode\":\"g1\",\"imageUrl\":\"http://127.0.0.1/img/banner_348.png\",\"content\":\"Opening week gift\",\"coupon\":\"CASTLE-GIFT\"}",
                "2016-02-02T10:00:00.000Z");

        // The sign-in must already have stored this buddy; a null result would fail on the next
        // line.
        Buddy g1 = DBHelper.getInstance(app).getBuddy("g1");
        OfficialBuddyInfoActivity profile = Robolectric.buildActivity(OfficialBuddyInfoActivity.class, IntentManager.makeOfficialBuddyInfoIntent(app,
                g1.getNickName(), false, g1.getProfileImageUrl(), g1.getThumbnailImageUrl(), g1.getCn(), g1.getIsFriend(),
                g1.getIsBlock(), g1.getIntroduce())).setup().get();
        profile.findViewById(R.id.nm_friends_info_sendmessage).performClick();
        // Clicking "Send message" finishes the profile, so the test polls isFinishing before it
        // reads the intent the profile started.
        waitFor("the official chat", profile::isFinishing);
        Intent chatIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(OfficialChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        // Built from the profile's own intent, so the extras checked are the ones the profile
        // really passes.
        OfficialChatActivity chat = Robolectric.buildActivity(OfficialChatActivity.class, chatIntent).setup().get();
        RefreshableListView list = chat.findViewById(R.id.nm_messages_chat_listview);
        // Before any pull, the one stored notice is all the screen shows, which proves the first
        // load comes from the database.
        assertEquals(List.of(seen.getContent()), notices(list.getAdapter()));

        Screens.pull(list);
        waitFor("the older notice", () -> notices(list.getAdapter()).size() == 2);

        // The older notice goes above the one seen before, under its own day's date row.
        assertEquals(List.of("Game One is out.", seen.getContent()), notices(list.getAdapter()));
        // The two notices fall on different days, so each gets its own date row.
        assertEquals(2, dateRows(list.getAdapter()));
        // The notice fetched on pull was also saved locally, beside the one stored before.
        assertEquals(2, DBHelper.getInstance(app).getNotices("g1").size());

        // A second pull asks for what is older than the oldest notice kept, of which there is none.
        long answered = Core.getThreadPool().getCompletedTaskCount();
        Screens.pull(list);
        waitFor("the second pull's answer", () -> Core.getThreadPool().getCompletedTaskCount() > answered);
        // Running the main looper lets any list update posted by the answer take effect before the
        // list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Game One is out.", seen.getContent()), notices(list.getAdapter()));
    }

    @Test
    public void job17_textAndImageRowsShowTheirTimeAndALinkToAGameWithNoStoreUrlOffersNoStore() throws Exception {
        Screens.signIn(app);
        // Content types 1 and 2 each occur once, so they can key the rows map below without
        // overwriting each other.
        OfficialNoticeObj text = stored("1", "Game One is out.", "2016-02-01T10:00:00.000Z");
        OfficialNoticeObj image = stored("2", "[#[a.png|http://127.0.0.1/img/a.png|http://127.0.0.1/img/a_t.png|1024]#]", "2016-02-01T11:00:00.000Z");
        // A game that this device's game list does not hold.
        stored("3", "{\"gameCode\":\"g9\",\"content\":\"Game Nine is coming.\"}", "2016-02-02T10:00:00.000Z");

        // Opened directly with the chat intent, with no profile screen before it.
        OfficialChatActivity chat = Robolectric.buildActivity(OfficialChatActivity.class,
                IntentManager.makeOfficialChatIntent(app, "Game One", "g1", null)).setup().get();
        ListView list = chat.findViewById(R.id.nm_messages_chat_listview);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof OfficialNoticeData && ((OfficialNoticeData) row).getMessageType() != 5) {
                // Passing a null convertView makes the adapter build a fresh row view for each
                // notice.
                rows.put(((OfficialNoticeData) row).getContentType(), list.getAdapter().getView(i, null, list));
            }
        }

        // The expected time comes from the same JodaDateUtil.getTime call on the stored open date,
        // so it follows whatever format and zone that helper uses.
        assertEquals(JodaDateUtil.getTime(text.getOpenDate(), app),
                ((TextView) rows.get("1").findViewById(R.id.nm_messages_chat_bubble_layout_date)).getText().toString());
        assertEquals(JodaDateUtil.getTime(image.getOpenDate(), app),
                ((TextView) rows.get("2").findViewById(R.id.nm_messages_chat_bubble_layout_date)).getText().toString());
        // The third notice names a game code the device's game list does not hold, so its store
        // area must be GONE.
        assertEquals(View.GONE, rows.get("3").findViewById(R.id.nm_messages_chat_message_market_upper).getVisibility());
    }
}
