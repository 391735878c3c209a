/*
 * Signs in through MobilePlatform against the server StandInServerRule provides and stores two
 * buddies. It then checks that a browsable VIEW intent for the share link resolves to
 * LinkActivity, and starts LinkActivity with that intent. The test picks both buddies in
 * LinkActivity's friend list, presses invite, and follows the started ChatActivity intent to the
 * new group. That group's talk must carry the link's app name, message and URL. Each step that
 * ends later, such as the sign-in, the list and the room creation, is awaited with waitFor before
 * the next one runs.
 */
package com.zalvovan.ema.main;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's link, opened through the manifest's deep link, is shared into a new chat room. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    /**
     * The rule is an instance field, and JUnit makes a new test instance for each test method, so
     * each test gets its own server.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeepLinkSharesItsMessageIntoANewRoom() throws Exception {
        // Gives EmaDataManager the application context before the database and sign-in calls.
        // deleteBuddy drops buddies left by earlier runs, so only the two stored below are listed.
        EmaDataManager.getInstance().setContext(app);
        DBHelper.getInstance(app).deleteBuddy();
        // Both buddies are stored with no image. Sorted by name, Hana comes before Jiwoo, and that
        // order fixes the positions clicked below.
        Screens.storeBuddy(app, "CN1002", "Jiwoo Lee", null);
        Screens.storeBuddy(app, "CN1003", "Hana Park", null);
        // A bare Activity serves as the host that signIn takes. The callback only records whether
        // the result succeeded.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean signedIn = new AtomicBoolean();
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) -> signedIn.set(result.isSuccess()));
        waitFor("the sign-in", signedIn::get);

        Intent link = new Intent(Intent.ACTION_VIEW,
            Uri.parse("netmarblelink://share?appname=Game%20One&message=Try%20it&url=http%3A%2F%2Fexample.com%2Fg1"));
        // An intent with BROWSABLE only matches a filter that declares that category, as for a
        // link tapped in another app. resolveActivity with flags 0 therefore tests the manifest
        // route itself.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LinkActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // buildActivity hands the same link intent to LinkActivity as its starting intent.
        LinkActivity share = Robolectric.buildActivity(LinkActivity.class, link).setup().get();
        // The list view only exists after the activity has loaded, so it is polled for before it
        // is populated.
        waitFor("the friends list", () -> share.findViewById(R.id.nm_friends_newgroup_addfriend_listview) != null);
        ListView friends = share.findViewById(R.id.nm_friends_newgroup_addfriend_listview);
        // populateItems creates item views from the adapter, so the clicks below act on real rows.
        shadowOf(friends).populateItems();

        // The search row, then "H", Hana, "J", Jiwoo.
        shadowOf(friends).performItemClick(2);
        // Counting from 0: position 2 is Hana Park and position 4 is Jiwoo Lee. The search row is
        // at 0 and the section letters are at 1 and 3.
        shadowOf(friends).performItemClick(4);
        share.findViewById(R.id.nm_friends_newgroup_addfriend_invite_button).performClick();

        waitFor("the chat", share::isFinishing);
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The room name is the picked buddies' names joined by a comma, in list order.
        assertEquals("Hana Park,Jiwoo Lee", chat.getStringExtra("name"));
        CompletableFuture<TalkList> talks = new CompletableFuture<>();
        // Asks the platform for up to 10 talks of the group named in the chat intent, with
        // Long.MAX_VALUE as the upper bound. The callback only completes the future, and get gives
        // up after ten seconds.
        Manager.getGroupTalkList(chat.getLongExtra("groupSeq", -1), 10, Long.MAX_VALUE, "B", (rc, count, list) -> talks.complete(list));
        Talk shared = talks.get(10, TimeUnit.SECONDS).infos.get(0);
        // The talk puts the app name in brackets, then the message and the URL, each on its own
        // line. Its sender is CN1001, which is neither of the invited buddies.
        assertEquals("[Game One]\nTry it\nhttp://example.com/g1", shared.content);
        assertEquals("CN1001", shared.senderCn);
    }
}
