/*
 * Drives the buddy screens in Robolectric against the local server that StandInServerRule runs for
 * each test. Every test starts signed in with emptied local tables, opens an activity with the
 * same intent the app builds, taps through its buttons and confirmation dialogs, and then checks
 * the result on both sides: in the local DB through DBHelper and on the server through the query
 * helpers. Those helpers (serverBuddies, serverBlocked, officialState, directRoomWith) turn
 * callback APIs into blocking calls with CompletableFuture and give up after 10 seconds. Slow
 * background work is waited for with waitFor, which also runs what was posted to the paused main
 * looper.
 */
package com.zalvovan.ema.buddy;

import static com.zalvovan.ema.Screens.confirm;
import static com.zalvovan.ema.Screens.dialogTexts;
import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.chat.ShowImageActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.settings.block.BlockBuddyActivity;
import com.zalvovan.ema.settings.hide.HideBuddyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.platform.api.model.UserLinkedState;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The buddy screens (jobs 3, 8, 9, 12, 13, 16, 32), started with the intents the app builds, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuddyScreensTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. Besides signing in, Screens.signIn empties the local buddy, message
     * and notice tables, so each test starts from what the new server holds.
     */
    @Before
    public void signIn() throws Exception {
        Screens.signIn(app);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * start-up requests have been sent before the caller touches it.
     */
    private static <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A buddy's profile as the buddy list row opens it (BuddyListAdapter). */
    private InfoActivity profileOf(String cn) {
        // The cn must already be in the local buddy table, which signIn fills from the server. An
        // unknown cn leaves b null, and the next line throws NullPointerException.
        Buddy b = DBHelper.getInstance(app).getBuddy(cn);
        return start(InfoActivity.class, IntentManager.makeBuddyInfoIntent(app, b.getNickName(), false, b.getProfileImageUrl(),
                b.getThumbnailImageUrl(), b.getCn(), b.getIsFriend(), b.getIsBlock(), b.getIntroduce()));
    }

    /** What AddBuddyActivity starts for an id that it finds: the found user's profile. */
    private Intent searchFor(String id) throws Exception {
        // The activity finishes itself when the search finds someone. When nothing is found it
        // stays open, and the waitFor below fails after its 15 second limit instead of returning.
        AddBuddyActivity search = start(AddBuddyActivity.class, new Intent(app, AddBuddyActivity.class));
        ((EditText) search.findViewById(R.id.nm_friends_addfriends_edittext)).setText(id);
        search.findViewById(R.id.nm_friends_addfirends_search).performClick();
        waitFor("the search", search::isFinishing);
        return shadowOf(search).getNextStartedActivity();
    }

    private static List<String> serverBuddies() throws Exception {
        // The callback fills the future, and get blocks the test thread until then. When no reply
        // arrives within 10 seconds, get throws TimeoutException and the test fails.
        CompletableFuture<List<String>> cns = new CompletableFuture<>();
        Manager.getBuddyList((rc, list) -> {
            List<String> found = new ArrayList<>();
            // In the buddy list each entry's cn sits under its profile, while in the blocked list
            // each entry carries cn directly.
            list.infos.forEach(b -> found.add(b.profile.cn));
            cns.complete(found);
        });
        return cns.get(10, TimeUnit.SECONDS);
    }

    private static List<String> serverBlocked() throws Exception {
        CompletableFuture<List<String>> cns = new CompletableFuture<>();
        Manager.getBlockBuddyList((rc, list) -> {
            List<String> found = new ArrayList<>();
            list.infos.forEach(p -> found.add(p.cn));
            cns.complete(found);
        });
        return cns.get(10, TimeUnit.SECONDS);
    }

    /** The type (1 followed, 2 blocked, 3 hidden) the server holds for an official account, 0 if none. */
    private static int officialState(String accountCode) throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        // Reads the raw JSON reply of the all-buddy request rather than the local DB, so the value
        // is what the server stored.
        Network.requestAllBuddy((code, data) -> reply.complete(data));
        JSONArray official = new JSONObject(reply.get(10, TimeUnit.SECONDS)).getJSONArray("officialBuddies");
        // Linear search by accountCode in which the first match wins. For example, after a block
        // of g1 the entry with accountCode "g1" has type 2, and that is what the method returns.
        for (int i = 0; i < official.length(); i++) {
            if (official.getJSONObject(i).getString("accountCode").equals(accountCode)) {
                return official.getJSONObject(i).getInt("type");
            }
        }
        return 0;
    }

    /** The server's 1:1 room of the user with cn (H7), 0 if none. */
    private static long directRoomWith(String cn) {
        CompletableFuture<String> seq = new CompletableFuture<>();
        Network.getGroupSeqByUserKey(cn, (code, data) -> seq.complete(data));
        try {
            // The reply text is parsed as a decimal long. Any failure (timeout, interruption, a
            // non-numeric reply) becomes an unchecked AssertionError. That lets the method be
            // called inside a waitFor lambda, whose BooleanSupplier cannot throw checked
            // exceptions.
            return Long.parseLong(seq.get(10, TimeUnit.SECONDS));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row with no recycled view, so it works even though the list
        // was never measured. Taps on the row's children run whatever listeners getView attached.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void job3_aGuestLinksAPhoneNumberFromTheContactsBannerAndCanSearchThen() throws Exception {
        // Signs in a second time as this account; the @Before had already signed in the default
        // one. The rule clears the property after the test, so later tests use the default account
        // again.
        System.setProperty("standin.account", "doyun.han@example.com");  // an account with no phone number yet
        Screens.signIn(app);
        // Shown as a guest's screen: nothing linked.
        EmaDataManager.getInstance().setUserLinkedState(new UserLinkedState(false, false, false));
        AddBuddyActivity activity = start(AddBuddyActivity.class, new Intent(app, AddBuddyActivity.class));
        assertEquals(View.GONE, activity.findViewById(R.id.nm_friends_addfirends_search_layout).getVisibility());

        activity.findViewById(R.id.nm_friends_addfirends_addphonebookfriends_compensation).performClick();
        // Linking finishes the activity with result code 5. The linked state is updated separately
        // and later, so it gets its own wait.
        waitFor("the link", activity::isFinishing);
        assertEquals(5, shadowOf(activity).getResultCode());
        waitFor("the linked state", () -> EmaDataManager.getInstance().getUserLinkedState().IsMobileNumber());

        // A fresh instance reads the linked state that now includes the phone number, so the
        // search layout is shown.
        AddBuddyActivity again = start(AddBuddyActivity.class, new Intent(app, AddBuddyActivity.class));
        assertTrue(again.findViewById(R.id.nm_friends_addfirends_search_layout).isShown());
    }

    @Test
    public void job8_aBuddysProfileShowsTheGamesTheyPlayAndThePhotoFullScreen() throws Exception {
        List<Game> games = new ArrayList<>();
        // Three games are known to the app. The wait below expects exactly two rows for this
        // buddy, so the check depends on which games the server reports for CN1002.
        for (String code : new String[] {"ema", "g1", "g9"}) {
            Game g = new Game();
            g.setGameCode(code);
            g.setGameName(code);
            g.setItemKind(2);
            games.add(g);
        }
        EmaDataManager.getInstance().setGameList(games);

        InfoActivity activity = profileOf("CN1002");
        waitFor("the played games", () -> ((LinearLayout) activity.findViewById(R.id.nm_friends_info_playinggame_layout)).getChildCount() == 2);

        assertEquals("Jiwoo Lee", ((TextView) activity.findViewById(R.id.nm_friends_info_profile_name)).getText().toString());
        assertEquals("Coffee first", ((TextView) activity.findViewById(R.id.nm_friends_info_profile_statusmessage)).getText().toString());
        activity.findViewById(R.id.nm_friends_info_profile_profileimage).performClick();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(DBHelper.getInstance(app).getBuddy("CN1002").getProfileImageUrl(), photo.getStringExtra("url"));
        ShowImageActivity image = start(ShowImageActivity.class, photo);
        waitFor("the photo", () -> !image.findViewById(R.id.nm_messages_chat_showimage_progress).isShown());
        File folder = new File(Environment.getExternalStorageDirectory(), "everyZalvovan");
        // Counts the files before saving, so the assertion holds whether the folder was there
        // before or not. list() is only called when the folder exists.
        int saved = folder.exists() ? folder.list().length : 0;
        image.findViewById(R.id.nm_messages_chat_showimage_save).performClick();

        assertEquals(app.getString(R.string.THE_PHOTO_HAS_BEEN_SAVED), ShadowToast.getTextOfLatestToast());
        assertEquals(saved + 1, folder.list().length);
    }

    @Test
    public void job9_aBuddyFoundByEmailIdIsAddedFromTheProfile() throws Exception {
        Intent found = searchFor("taeyang.choi@example.com");
        assertEquals(InfoActivity.class.getName(), found.getComponent().getClassName());

        InfoActivity profile = start(InfoActivity.class, found);
        assertEquals("Taeyang Choi", ((TextView) profile.findViewById(R.id.nm_friends_info_profile_name)).getText().toString());
        profile.findViewById(R.id.nm_friends_info_addfriend).performClick();
        // Waits for the completion dialog, then checks that the add landed on the server and in
        // the local DB, and that the add button is gone.
        waitFor("the added dialog", () -> dialogTexts(profile).contains(app.getString(R.string.FRIENDS_ADD_COMPLETE)));

        assertTrue(serverBuddies().contains("CN1004"));
        assertTrue(DBHelper.getInstance(app).isBuddy("CN1004"));
        assertEquals(View.GONE, profile.findViewById(R.id.nm_friends_info_addfriend).getVisibility());
    }

    @Test
    public void job9_anUnknownIdOrOnesOwnFindsNoOne() throws Exception {
        AddBuddyActivity search = start(AddBuddyActivity.class, new Intent(app, AddBuddyActivity.class));
        EditText input = search.findViewById(R.id.nm_friends_addfriends_edittext);
        // Tries an unknown id and then the signed-in user's own id, both on the same open
        // activity.
        for (String id : new String[] {"nobody@example.com", "minsu.kim@example.com"}) {
            input.setText(id);
            search.findViewById(R.id.nm_friends_addfirends_search).performClick();
            // The dialog count is taken before the tap, so the second round waits for a new dialog
            // and is not satisfied by the one left from the first round.
            int shown = dialogTexts(search).size();
            waitFor("the no-result dialog", () -> dialogTexts(search).size() > shown);
            assertTrue(dialogTexts(search).contains(app.getString(R.string.SEARCH_ERROR_NO_RESULTS)));
        }
        // Neither search may close the screen or open a profile.
        assertFalse(search.isFinishing());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void job12_aBuddyHiddenFromTheProfileIsUnhiddenInHideBuddyActivity() throws Exception {
        InfoActivity profile = profileOf("CN1002");
        profile.findViewById(R.id.nm_friends_info_hide).performClick();
        confirm(profile);
        // The local DB marks the buddy as hidden (a deletion flag), and the server drops it from
        // its buddy list.
        waitFor("the hide", () -> DBHelper.getInstance(app).isDeletionBuddy("CN1002"));
        assertFalse(serverBuddies().contains("CN1002"));

        HideBuddyActivity hidden = start(HideBuddyActivity.class, new Intent(app, HideBuddyActivity.class));
        ListView list = hidden.findViewById(R.id.nm_friends_listview);
        // Row 0 is expected to be the buddy hidden just above.
        assertEquals("Jiwoo Lee", ((TextView) row(list, 0).findViewById(R.id.nm_friends_info_name)).getText().toString());
        row(list, 0).findViewById(R.id.nm_friends_remove_block).performClick();
        confirm(hidden);
        waitFor("the unhide", () -> dialogTexts(hidden).contains(app.getString(R.string.UNHIDE_COMPLETED)));

        assertTrue(serverBuddies().contains("CN1002"));
        assertFalse(DBHelper.getInstance(app).isDeletionBuddy("CN1002"));
        // After the unhide one hidden buddy is still listed, because it was hidden in the server's
        // starting data.
        assertEquals(1, list.getAdapter().getCount());  // Yuna Kang, hidden before
    }

    @Test
    public void job13_aBuddyBlockedFromTheProfileIsUnblockedInBlockBuddyActivity() throws Exception {
        CompletableFuture<Long> room = new CompletableFuture<>();
        // Opens a 1:1 room first and checks that the server maps this user to it. Only then does
        // the later wait for 0 show that blocking left the room.
        Manager.addGroup("CN1003", "N", "", (rc, groupSeq, description) -> room.complete(groupSeq));
        assertEquals((long) room.get(10, TimeUnit.SECONDS), directRoomWith("CN1003"));
        InfoActivity profile = profileOf("CN1003");
        profile.findViewById(R.id.nm_friends_info_block).performClick();
        confirm(profile);
        waitFor("the block", () -> profile.findViewById(R.id.nm_friends_info_unblock_layout).isShown());
        assertTrue(DBHelper.getInstance(app).isBlockBuddy("CN1003"));
        assertTrue(serverBlocked().contains("CN1003"));
        waitFor("leaving the 1:1 room", () -> directRoomWith("CN1003") == 0);
        Buddy hana = DBHelper.getInstance(app).getBuddy("CN1003");
        // Gives the blocked buddy a local phone name before unblocking. The last assertion checks
        // that the record still carries the nickname it had before.
        hana.setPhoneName("Hana at work");
        DBHelper.getInstance(app).addBuddy(hana);

        BlockBuddyActivity blocked = start(BlockBuddyActivity.class, new Intent(app, BlockBuddyActivity.class));
        ListView list = blocked.findViewById(R.id.nm_friends_listview);
        int position = -1;
        // Searches the whole list for the buddy's cn, and the last match wins. Position stays -1
        // when the cn is not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("CN1003".equals(((Buddy) list.getAdapter().getItem(i)).getCn())) {
                position = i;
            }
        }
        row(list, position).findViewById(R.id.nm_friends_remove_block).performClick();
        confirm(blocked);
        waitFor("the unblock", () -> dialogTexts(blocked).contains(app.getString(R.string.UNBLOCK_COMPLETE)));

        assertFalse(serverBlocked().contains("CN1003"));
        assertFalse(DBHelper.getInstance(app).isBlockBuddy("CN1003"));
        assertEquals("Hana Park", DBHelper.getInstance(app).getBuddy("CN1003").getNickName());
    }

    @Test
    public void job13_aStrangerBlockedAndUnblockedFromTheProfileStaysOutOfTheBuddyList() throws Exception {
        // A user found by search who is not a buddy, so blocking and unblocking must leave them
        // out of the local buddy table.
        InfoActivity profile = start(InfoActivity.class, searchFor("taeyang.choi@example.com"));
        profile.findViewById(R.id.nm_friends_info_block).performClick();
        confirm(profile);
        waitFor("the block", () -> profile.findViewById(R.id.nm_friends_info_unblock_layout).isShown());

        profile.findViewById(R.id.nm_friends_info_unblock).performClick();
        confirm(profile);
        waitFor("the unblock", () -> !DBHelper.getInstance(app).isBlockBuddy("CN1004"));
        assertFalse(DBHelper.getInstance(app).isBuddy("CN1004"));
        // Once unblocked, the profile offers adding again.
        assertTrue(profile.findViewById(R.id.nm_friends_info_addfriend).isShown());
    }

    @Test
    public void job16_anOfficialAccountIsBlockedUnblockedAndHiddenFromItsProfile() throws Exception {
        // Official accounts sit in the local buddy table with their account code as cn, loaded by
        // signIn's buddy list request.
        Buddy g1 = DBHelper.getInstance(app).getBuddy("g1");
        OfficialBuddyInfoActivity profile = start(OfficialBuddyInfoActivity.class, IntentManager.makeOfficialBuddyInfoIntent(app,
                g1.getNickName(), false, g1.getProfileImageUrl(), g1.getThumbnailImageUrl(), g1.getCn(), g1.getIsFriend(),
                g1.getIsBlock(), g1.getIntroduce()));
        assertEquals("Game One", ((TextView) profile.findViewById(R.id.nm_friends_info_profile_name)).getText().toString());

        profile.findViewById(R.id.nm_friends_info_block).performClick();
        confirm(profile);
        waitFor("the block", () -> profile.findViewById(R.id.nm_friends_info_unblock_layout).isShown());
        assertTrue(DBHelper.getInstance(app).isBlockBuddy("g1"));
        // The server's type for the account follows each step: block gives 2, unblock gives 1
        // (followed), and hide gives 3.
        assertEquals(2, officialState("g1"));

        profile.findViewById(R.id.nm_friends_info_unblock).performClick();
        confirm(profile);
        waitFor("the unblock", () -> !DBHelper.getInstance(app).isBlockBuddy("g1"));
        assertEquals(1, officialState("g1"));
        // The hide button is checked only after unblocking; the flow expects it to be shown at
        // that point.
        assertTrue(profile.findViewById(R.id.nm_friends_info_hide).isShown());

        profile.findViewById(R.id.nm_friends_info_hide).performClick();
        confirm(profile);
        waitFor("the hide", () -> DBHelper.getInstance(app).isDeletionBuddy("g1"));
        assertEquals(3, officialState("g1"));
    }

    @Test
    public void job32_aFixedGroupsInfoShowsItsMembers() throws Exception {
        CompletableFuture<Long> seq = new CompletableFuture<>();
        // Takes the first fixed group the server returns and opens its info screen with that
        // group's sequence number.
        Manager.getFixedGroupList((rc, groups) -> seq.complete(groups.infos.get(0).groupSeq));
        InfoActivity info = start(InfoActivity.class, IntentManager.makeGroupInfoIntent(app, "Release Team", true, seq.get(10, TimeUnit.SECONDS)));
        ListView members = info.findViewById(R.id.nm_friends_info_group_listview);
        waitFor("the members", () -> members.getAdapter().getCount() == 2);

        // The header text is formatted with 3 members, while the list holds two rows.
        assertEquals(app.getString(R.string.MEMBERS, 3), ((TextView) info.findViewById(R.id.nm_friends_info_members_data)).getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            names.add(((BuddyData) members.getAdapter().getItem(i)).getName());
        }
        // containsAll compares the names without depending on the order of the rows.
        assertTrue(names.containsAll(List.of("Jiwoo Lee", "Hana Park")));
    }
}
