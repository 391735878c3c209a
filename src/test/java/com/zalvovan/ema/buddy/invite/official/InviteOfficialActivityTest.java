/*
 * Drives the official-account flow through real screens against the rule's local server: the main
 * tab, then the add-buddy screen, then the official list, and finally a game's web page. After
 * each follow or unfollow, the test checks both the local buddy table and the server's own record.
 * The server record is fetched fresh each time by a helper that calls requestAllBuddy and indexes
 * officialBuddies by account code.
 */
package com.zalvovan.ema.buddy.invite.official;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.AddBuddyActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.main.MainActivity;
import com.zalvovan.ema.network.Network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Official accounts: followed from "Invite friends" > "Official accounts", unfollowed and followed on the game's page. */
@RunWith(RobolectricTestRunner.class)
public class InviteOfficialActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** The official accounts the server holds for me, by code, with their type (1 = followed). */
    private static Map<String, Integer> officialBuddiesOnTheServer() throws Exception {
        // A non-zero result code completes the future with null instead of the body, and get waits
        // at most ten seconds for either.
        CompletableFuture<String> reply = new CompletableFuture<>();
        Network.requestAllBuddy((code, result) -> reply.complete(code == 0 ? result : null));
        JSONArray official = new JSONObject(reply.get(10, TimeUnit.SECONDS)).getJSONArray("officialBuddies");
        Map<String, Integer> types = new HashMap<>();
        // If two entries share an account code, the later one overwrites the earlier in the map.
        for (int i = 0; i < official.length(); i++) {
            types.put(official.getJSONObject(i).getString("accountCode"), official.getJSONObject(i).getInt("type"));
        }
        return types;
    }

    @Test
    public void anOfficialAccountIsFollowedFromTheListAndUnfollowedOnItsGamesPage() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        Launcher.tapRow((RecyclerView) Launcher.tab(main, 0).getView(), main.getString(R.string.INVITE_FRIENDS));
        AddBuddyActivity addBuddy = Launcher.open(main, AddBuddyActivity.class);
        addBuddy.findViewById(R.id.nm_friends_addfirends_addofficialfriends).performClick();
        InviteOfficialActivity official = Launcher.open(addBuddy, InviteOfficialActivity.class);

        // Accounts of the games the app knows; Game One's is followed already.
        ListView list = official.findViewById(R.id.nm_friends_invite_official_listview);
        // The list fills asynchronously, so the test waits for the second game's row to appear
        // before asserting anything.
        waitFor("the official accounts", () -> Launcher.row(list, "Game Two") != null);
        // No add button is shown for the account that is already followed.
        assertFalse(Launcher.row(list, "Game One").findViewById(R.id.nm_listview_invite_official_addbutton).isShown());
        View add = Launcher.row(list, "Game Two").findViewById(R.id.nm_listview_invite_official_addbutton);
        assertTrue(add.isShown());
        // g2 starts absent on the server; after the tap it must have type 1 there and also be a
        // local buddy.
        assertNull(officialBuddiesOnTheServer().get("g2"));
        add.performClick();
        // The test waits for the add button to hide before querying the server.
        waitFor("the follow", () -> !add.isShown());
        assertEquals(1, (int) officialBuddiesOnTheServer().get("g2"));
        assertTrue(DBHelper.getInstance(main).isBuddy("g2"));

        WebView page = Launcher.gamePage(main, "Game Two");
        // Tapping the g2 link in the game page's WebView must clear both the local buddy row and
        // the server record.
        Launcher.tap(page, "g2://deleteOfficialBuddy");
        waitFor("the unfollow", () -> !DBHelper.getInstance(main).isBuddy("g2"));
        assertNull(officialBuddiesOnTheServer().get("g2"));

        // The page, reloaded, offers to follow it again.
        Launcher.tap(page, "g2://addOfficialBuddy");
        // Following again from the page restores both the local buddy and type 1 on the server.
        waitFor("the follow from the page", () -> DBHelper.getInstance(main).isBuddy("g2"));
        assertEquals(1, (int) officialBuddiesOnTheServer().get("g2"));
    }
}
