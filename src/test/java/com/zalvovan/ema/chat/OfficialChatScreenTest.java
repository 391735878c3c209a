package com.zalvovan.ema.chat;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.OfficialBuddyInfoActivity;
import com.zalvovan.ema.chat.ui.refreshablegridview.RefreshableListView;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.OfficialNoticeObj;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.OfficialNoticeData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An official account's notices (job 17), opened from its profile's "Send message", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OfficialChatScreenTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The notices the list shows, top to bottom (date rows left out). */
    private static List<String> notices(ListAdapter adapter) {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);  // null for the pull header
            if (row instanceof OfficialNoticeData && ((OfficialNoticeData) row).getMessageType() != 5) {
                contents.add(((OfficialNoticeData) row).getContent());
            }
        }
        return contents;
    }

    @Test
    public void job17_theNoticeSeenBeforeComesFromTheDbAndOlderOnesOnPull() throws Exception {
        Screens.signIn(app);
        // The latest published notice of Game One, kept from an earlier visit.
        OfficialNoticeObj seen = new OfficialNoticeObj();
        seen.setAccountCode("g1");
        seen.setContent("{\"gameCode\":\"g1\",\"imageUrl\":\"http://127.0.0.1/img/banner_348.png\",\"content\":\"Opening week gift\",\"coupon\":\"CASTLE-GIFT\"}");
        seen.setContentType("3");
        seen.setOpenDate("2016-02-02T10:00:00.000Z");
        DBHelper.getInstance(app).addNotice(seen);

        Buddy g1 = DBHelper.getInstance(app).getBuddy("g1");
        OfficialBuddyInfoActivity profile = Robolectric.buildActivity(OfficialBuddyInfoActivity.class, IntentManager.makeOfficialBuddyInfoIntent(app,
                g1.getNickName(), false, g1.getProfileImageUrl(), g1.getThumbnailImageUrl(), g1.getCn(), g1.getIsFriend(),
                g1.getIsBlock(), g1.getIntroduce())).setup().get();
        profile.findViewById(R.id.nm_friends_info_sendmessage).performClick();
        waitFor("the official chat", profile::isFinishing);
        Intent chatIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(OfficialChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        OfficialChatActivity chat = Robolectric.buildActivity(OfficialChatActivity.class, chatIntent).setup().get();
        RefreshableListView list = chat.findViewById(R.id.nm_messages_chat_listview);
        assertEquals(List.of(seen.getContent()), notices(list.getAdapter()));

        Screens.pull(list);
        waitFor("the older notice", () -> notices(list.getAdapter()).size() == 2);

        // The pull appends the older notice below the newer one rather than above it.
        assertTrue(notices(list.getAdapter()).contains("Game One is out."));
        assertFalse(notices(list.getAdapter()).contains("Season two starts."));
        assertEquals(2, DBHelper.getInstance(app).getNotices("g1").size());
    }
}
