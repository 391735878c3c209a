/*
 * Two paths through a game's page. Signed in, the page URL must name the buddies playing the game,
 * and its custom links must open that buddy's profile or a chat, show a toast for an existing
 * buddy, list the playing buddies, and open the FAQ with the game's own code. Signed out, an
 * installed game must launch from both the Game tab and its page, while a game that is not
 * installed shows no run button and its page's install link opens a store page.
 * Launcher.startedIntent reads the intent an activity started after each tap.
 */
package com.zalvovan.ema.web;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.GameBuddyActivity;
import com.zalvovan.ema.buddy.InfoActivity;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A game's page, opened from the Game tab, and what its links do (jobs 36, 37). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void aGamesPageLeadsToThePlayingBuddiesProfilesAndTalkAndTheFaq() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        WebView page = Launcher.gamePage(main, "Game One");
        // The buddy parameters are added to the URL only after the playing buddies are found, so
        // the test polls for them.
        waitFor("the playing buddies", () -> shadowOf(page).getLastLoadedUrl().contains("buddyCount"));
        // Jiwoo Lee (CN1002) is the buddy who plays Game One.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:" + System.getProperty("standin.port")
            + "/web/game/view/g1?countryCode=US&os=1&osVersion="));
        // One buddy plays the game, and that buddy's id ends the URL.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&buddyCount=1&cn=CN1002"));
        // The WebView's context is the hosting activity, which is needed to read the intents it
        // starts.
        WebViewActivity screen = (WebViewActivity) page.getContext();

        // Launcher.tap hands the page a link matching the given fragment, as a tap would.
        Launcher.tap(page, "://userHome");
        Intent profile = Launcher.startedIntent(screen);
        assertEquals(InfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("CN1002", profile.getStringExtra("cn"));
        assertEquals("Jiwoo Lee", profile.getStringExtra("name"));

        Launcher.tap(page, "://talk");
        Intent talk = Launcher.startedIntent(screen);
        assertEquals(ChatActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("Jiwoo Lee", talk.getStringExtra("name"));
        // A positive groupSeq shows that a chat group exists or was created for the talk.
        assertTrue(talk.getLongExtra("groupSeq", 0) > 0);

        Launcher.tap(page, "://addFriend");
        // The toast appears after an asynchronous answer, so it is polled for.
        waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.INFO_ALREADY_FREIND_USER), ShadowToast.getTextOfLatestToast());

        Launcher.tap(page, "://friendList");
        GameBuddyActivity playing = Launcher.open(screen, GameBuddyActivity.class);
        // The title is formatted with the count of playing buddies, here 1.
        assertEquals(main.getString(R.string.PLAYING_FRIENDS, 1), playing.getSupportActionBar().getTitle());
        waitFor("Jiwoo Lee listed", () -> Launcher.row((ListView) playing.findViewById(R.id.nm_friends_listview), "Jiwoo Lee") != null);

        // Signed in, the FAQ link opens the customer service page for the game.
        Launcher.tap(page, "faq.asp");
        CustomerServiceActivity faq = Launcher.open(screen, CustomerServiceActivity.class);
        WebView faqPage = Launcher.customerServicePage(faq);
        // From a game's page the FAQ carries that game's code, g1, not the app's code used from
        // Settings.
        assertTrue(shadowOf(faqPage).getLastLoadedUrl().contains("/web/cs/faq?gameCode=g1&consultCn=CN1001&"));
    }

    @Test
    public void anInstalledGameRunsFromTheGameTabOrItsPageAndAnotherOpensItsStorePage() throws Exception {
        // Only Game One's package is installed, so Game Two is the one without a run button.
        Launcher.installGame("com.example.gameone");
        MainActivity main = Launcher.start();
        main.findViewById(R.id.nm_main_tab_game).performClick();
        // Index 2 is the tab fragment holding the game list.
        RecyclerView games = (RecyclerView) Launcher.tab(main, 2).getView();
        waitFor("the game list", () -> Launcher.row(games, "Game Two") != null);
        assertFalse(Launcher.row(games, "Game Two").findViewById(R.id.nm_game_run).isShown());
        Launcher.row(games, "Game One").findViewById(R.id.nm_game_run).performClick();
        Intent run = Launcher.startedIntent(main);
        // The run button starts the package's main entry, not a page.
        assertEquals(Intent.ACTION_MAIN, run.getAction());
        assertEquals("com.example.gameone", run.getComponent().getPackageName());

        WebView gameOne = Launcher.gamePage(main, "Game One");
        Launcher.tap(gameOne, "g1://start");
        // The page's start link launches the same installed package.
        assertEquals("com.example.gameone", Launcher.startedIntent((WebViewActivity) gameOne.getContext()).getComponent().getPackageName());

        WebView gameTwo = Launcher.gamePage(main, "Game Two");
        Launcher.tap(gameTwo, "g2://install");
        Intent store = Launcher.startedIntent((WebViewActivity) gameTwo.getContext());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // For a game that is not installed, the install link opens the store listing by package
        // id.
        assertEquals("market://details?id=com.example.gametwo", store.getDataString());
    }
}
