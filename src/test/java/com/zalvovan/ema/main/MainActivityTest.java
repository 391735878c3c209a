/*
 * Drives MainActivity under Robolectric, both as a guest and signed in, against the server
 * StandInServerRule starts for each test. Every test first resets the guest state in
 * aFreshStartAsAGuest. It then starts the activity directly or through Launcher, which also signs
 * in, restarts, and opens rows and screens. Pages are reached by the tag FragmentPagerAdapter
 * gives them (pageAt, list), and rows by the text they show. Main-looper work is run with
 * Robolectric's idle calls, and work on other threads is awaited with waitFor. One test posts
 * NotificationCenter broadcasts from its own thread to check that a room fetched in reply is
 * listed once.
 */
package com.zalvovan.ema.main;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.buddy.EmployeeInfoActivity;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.main.fragment.BuddyFragment;
import com.zalvovan.ema.main.fragment.GameFragment;
import com.zalvovan.ema.main.fragment.MessageFragment;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.settings.SettingActivity;
import com.zalvovan.ema.util.ui.CustomViewPager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.manager.Manager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The launcher as a guest sees it: the splash over the tabs, NetworkService started, and tabs that switch pages; and
 * the main screen's jobs from it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MainActivityTest {
    /**
     * The rule is a field of a fresh test instance, so each test method gets its own server.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();


    /**
     * Runs before every test. IS_APP_RUNNING is static and the activity's start sets it, so
     * without this reset a value from one test would carry into the next. Guest status makes each
     * test begin signed out.
     */
    @Before
    public void aFreshStartAsAGuest() {
        EveryZalvovanApplication.IS_APP_RUNNING = false;
        EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.Guest);
    }

    /** The fragment the pager shows at a position (FragmentPagerAdapter's tag). */
    private static Fragment pageAt(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page is
        // found whether or not it is shown. The result is null if that page was never created.
        return activity.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + R.id.nm_main_viewpager + ":" + position);
    }

    @Test
    public void aGuestSeesTheTabsAndSwitchesBetweenThem() {
        // setup runs create, start, resume and visible, so the splash, the service start and the
        // tabs are all in place when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The splash is a fragment tagged with SplashDialog's simple name.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SplashDialog.class.getSimpleName()));
        assertEquals(NetworkService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(EveryZalvovanApplication.IS_APP_RUNNING);

        // Friends, chats, games and my games; the organization tab is for employees only.
        assertTrue(activity.findViewById(R.id.nm_main_tab_buddy).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_message).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_game).isShown());
        assertTrue(activity.findViewById(R.id.nm_main_tab_mygame).isShown());
        // The organization tab is GONE rather than merely invisible, and the pager holds four
        // pages to match.
        assertEquals(View.GONE, activity.findViewById(R.id.nm_main_tab_organization).getVisibility());
        CustomViewPager pager = activity.findViewById(R.id.nm_main_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pageAt(activity, 0) instanceof BuddyFragment);
        // getUserVisibleHint marks the page the pager treats as shown, which at start is the first
        // one.
        assertTrue(pageAt(activity, 0).getUserVisibleHint());

        activity.findViewById(R.id.nm_main_tab_game).performClick();
        // idle runs what the tab click posted to the main looper before the checks read the pager.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, pager.getCurrentItem());
        assertTrue(pageAt(activity, 2) instanceof GameFragment);
        assertTrue(pageAt(activity, 2).getUserVisibleHint());
        // Moving to page 2 clears the hint on the page that was left. Only the tapped tab stays
        // selected.
        assertFalse(pageAt(activity, 0).getUserVisibleHint());
        assertTrue(activity.findViewById(R.id.nm_main_tab_game).isSelected());
        assertFalse(activity.findViewById(R.id.nm_main_tab_buddy).isSelected());
    }

    @Test
    public void theSplashClosesAndTheGuideOpensWhenTheStartEndsWithTheAppInTheBackground() throws Exception {
        Launcher.reset();
        PreferenceManager.saveIsAppFirstOpen(RuntimeEnvironment.getApplication(), false);  // the first start shows the guide
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After saveInstanceState, a plain fragment commit throws IllegalStateException. This sets
        // up the case where the splash must still close and the guide still open while the app is
        // in the background.
        controller.pause().stop().saveInstanceState(new Bundle());  // the user has switched to another app
        MainActivity main = controller.get();

        // Runs the services started so far. The loop below then advances the main looper 200 ms
        // per check until the splash fragment is gone.
        Launcher.runStartedServices();
        waitFor("the splash to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.getSupportFragmentManager().findFragmentByTag(SplashDialog.class.getSimpleName()) == null;
        });
        // The guide is found by its type among all fragments, not by a tag.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof IntroduceAppDialog));
    }

    /** Opens the toolbar's search on the tab shown and submits the text. */
    private static void search(MainActivity main, String text) {
        // The search item sits in the toolbar's menu. Expanding it creates the SearchView whose
        // submitted text the shown tab filters by.
        MenuItem item = ((Toolbar) main.findViewById(R.id.nm_main_toolbar)).getMenu().findItem(R.id.nm_main_menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loginOffered(MainActivity main) {
        // Advances the main looper by 100 ms first, so menu changes posted by a sign-in or a
        // restart are applied before the Login item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) main.findViewById(R.id.nm_main_toolbar)).getMenu().findItem(R.id.nm_main_menu_login).isVisible();
    }

    private static RecyclerView list(MainActivity main, int tab) {
        // Assumes the tab fragment's root view is the RecyclerView. Positions 0 to 3 are buddies,
        // chats, games and my games.
        return (RecyclerView) Launcher.tab(main, tab).getView();
    }

    @Test
    public void aGuestSignsInFromTheLoginMenuTheTabsFillAndTheNextStartSignsInByItself() throws Exception {
        Launcher.reset();
        PreferenceManager.saveIsAppFirstOpen(RuntimeEnvironment.getApplication(), false);  // the first start shows the guide
        // startAgain builds a new MainActivity. With the preference set above, that start shows
        // the guide.
        MainActivity main = Launcher.startAgain();
        IntroduceAppDialog guide = (IntroduceAppDialog) main.getSupportFragmentManager().getFragments().stream()
            .filter(f -> f instanceof IntroduceAppDialog).findFirst().get();
        // The guide dialog's content holds one root whose first child is the WebView. Launcher.tap
        // feeds it the ://close address as if the page's close link were followed.
        ViewGroup root = (ViewGroup) ((ViewGroup) guide.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        Launcher.tap((WebView) root.getChildAt(0), "://close");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(guide.isAdded());
        // Once the guide is gone, a guest is offered Login and the buddy tab holds none of the
        // server's buddies.
        assertTrue(loginOffered(main));
        assertNull(Launcher.row(list(main, 0), "Jiwoo Lee"));

        // After sign-in, the Login item hides and the buddy tab fills at once. The chat and game
        // rows are awaited after each tab click.
        Launcher.signIn(main);
        assertFalse(loginOffered(main));
        assertNotNull(Launcher.row(list(main, 0), "Minsu Kim"));
        assertNotNull(Launcher.row(list(main, 0), "Jiwoo Lee"));
        main.findViewById(R.id.nm_main_tab_message).performClick();
        waitFor("the rooms", () -> Launcher.row(list(main, 1), "Release Team") != null);
        main.findViewById(R.id.nm_main_tab_game).performClick();
        waitFor("the games", () -> Launcher.row(list(main, 2), "Game One") != null);

        // This start does not sign in again. Login must stay hidden and the buddies must come back
        // from the stored sign-in.
        MainActivity again = Launcher.startAgain();
        assertFalse(loginOffered(again));
        waitFor("the buddies", () -> Launcher.row(list(again, 0), "Jiwoo Lee") != null);
    }

    @Test
    public void theBuddyTabListsTheServersBuddiesAndTheSearchNarrowsThem() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        RecyclerView buddies = list(main, 0);
        waitFor("the buddies", () -> Launcher.row(buddies, "Hana Park") != null);
        assertNotNull(Launcher.row(buddies, "Jiwoo Lee"));
        // Blocked and hidden buddies are not listed.
        assertNull(Launcher.row(buddies, "Seojun Jung"));
        assertNull(Launcher.row(buddies, "Yuna Kang"));

        // The search works on the tab that is shown, here the buddy tab. It keeps only the
        // matching names.
        search(main, "Jiwoo");
        assertNotNull(Launcher.row(buddies, "Jiwoo Lee"));
        assertNull(Launcher.row(buddies, "Hana Park"));
    }

    @Test
    public void theMessageTabListsTheRoomsAndATapOpensTheRoom() throws Exception {
        // The first signed-in start stores the notices. Waiting until the database holds them
        // makes sure the next start can read them.
        MainActivity first = Launcher.startSignedIn();
        // Official accounts' last notices are stored with the buddy list: the next start lists them with the rooms.
        waitFor("the last notices", () -> !DBHelper.getInstance(first).getAllLastOfficialNotices().isEmpty());
        MainActivity main = Launcher.startAgain();
        main.findViewById(R.id.nm_main_tab_message).performClick();
        RecyclerView rooms = list(main, 1);
        Launcher.tapRow(rooms, "Release Team");

        Intent room = Launcher.startedIntent(main);
        assertEquals(ChatActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("Release Team", room.getStringExtra("name"));
        // The intent marks the room as a fixed group with Y and carries its positive group number
        // from the server.
        assertEquals("Y", room.getStringExtra("fixedGroup"));
        long groupSeq = room.getLongExtra("groupSeq", 0);
        assertTrue(groupSeq > 0);
        // An official account's link-card notice reads as the card's text.
        waitFor("the official notice", () -> Launcher.row(rooms, "Opening week gift") != null);

        // A long press leaves the room; the server's "left" notice that follows does not bring the row back.
        AtomicBoolean leftNotice = new AtomicBoolean();
        // Sets the flag once a broadcast 60 carries a Chat of kind -2, the left notice.
        // compareAndSet(false, …) keeps it true, since later broadcasts would otherwise write
        // false over it.
        NotificationCenter.NotificationCenterDelegate exits = (id, args) -> leftNotice.compareAndSet(false, "-2".equals(((Chat) args[1]).getKind()));
        NotificationCenter.getInstance().addObserver(exits, 60);
        Launcher.row(rooms, "Release Team").performLongClick();
        // Screens.confirm accepts the dialog that the long press brings up.
        Screens.confirm(main);
        waitFor("the row to go", () -> Launcher.row(rooms, "Release Team") == null);
        waitFor("the left notice", leftNotice::get);
        // NotificationCenter is a shared singleton, so the observer is removed before the checks
        // and does not outlive the test.
        NotificationCenter.getInstance().removeObserver(exits, 60);
        // Ten checks 50 ms apart require the row to stay gone for about half a second after the
        // left notice, not just at one moment.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            assertNull(Launcher.row(rooms, "Release Team"));
        }
        // A group number of 0 from getMessage here shows the database no longer holds the room.
        assertEquals(0, DBHelper.getInstance(main).getMessage(groupSeq).getGroupSeq());
        // The official notice is a row of its own and stays after the room is left.
        assertNotNull(Launcher.row(rooms, "Opening week gift"));
    }

    /** Whether MessageFragment's group reply waits on another thread for a lock (NotificationCenter's). */
    private static boolean groupReplyWaits() {
        // Scans every live thread's stack. It returns true as soon as one thread is BLOCKED,
        // meaning it waits to enter a monitor, while running a frame of MessageFragment. Frames of
        // its inner classes count too, since their names start with MessageFragment's.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey().getState() == Thread.State.BLOCKED && Arrays.stream(thread.getValue())
                .anyMatch(frame -> frame.getClassName().startsWith(MessageFragment.class.getName()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRoomTheGroupReplyBringsInIsListedOnceThoughAReadReportIsHandledMeanwhile() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        main.findViewById(R.id.nm_main_tab_message).performClick();
        RecyclerView rooms = list(main, 1);
        // At least two rooms are needed, since the room at index 1 is the one dropped.
        waitFor("the rooms", () -> EmaDataManager.getInstance().getMessageList().size() > 1);
        // The newest room is on the server but not on the phone: a talk of it makes MessageFragment ask for it.
        Message newest = EmaDataManager.getInstance().getMessageList().get(1);
        // The room is removed from both the database and EmaDataManager's list, so the phone no
        // longer knows it and a talk of it has to fetch it.
        DBHelper.getInstance(main).deleteMessage(newest.getGroupSeq());
        EmaDataManager.getInstance().deleteMessage(newest.getGroupSeq());
        // A Chat with only the group number set serves as the talk's payload.
        Chat talk = new Chat();
        talk.setGroupSeq(newest.getGroupSeq());

        // As on the socket's thread: the talk (60), then a read report (61) whose handling holds the broadcast open
        // until the group reply waits for it, and then updates the list as ChatActivity does.
        AtomicBoolean replyCame = new AtomicBoolean();
        // The observer for 61 spins for up to ten seconds (10_000_000_000 ns) until
        // groupReplyWaits sees MessageFragment's thread blocked. Only then does it set the room's
        // unread count to 0, so the list update happens while the reply is waiting.
        NotificationCenter.getInstance().addObserver((NotificationCenter.NotificationCenterDelegate) (id, args) -> {
            for (long end = System.nanoTime() + 10_000_000_000L; !replyCame.get() && System.nanoTime() < end; ) {
                replyCame.set(groupReplyWaits());
            }
            EmaDataManager.getInstance().updateMessageNoReadCount(newest.getGroupSeq(), 0);
        }, 61);
        // Both posts come from one thread, in order. Broadcast 60 carries the group number as a
        // string plus the talk.
        Thread socket = new Thread(() -> {
            NotificationCenter.getInstance().postNotificationName(60, String.valueOf(newest.getGroupSeq()), talk);
            NotificationCenter.getInstance().postNotificationName(61);
        });
        socket.start();
        // The thread ends only after the 61 observer returns, so this wait covers the whole
        // read-report handling.
        waitFor("the read report", () -> !socket.isAlive());
        // Proves the reply really was blocked while the read report ran. Without that, the check
        // below would not cover the overlap.
        assertTrue(replyCame.get());

        waitFor("the room's row", () -> Launcher.row(rooms, newest.getGroupName()) != null);
        // Counts the entries of item kind 0 once the room's row is back. Exactly one is required,
        // so a second copy added by the overlap would fail the test.
        assertEquals(1, EmaDataManager.getInstance().getMessageList().stream().filter(m -> m.getItemKind() == 0).count());
    }

    @Test
    public void theGameTabListsTheGamesAndTheSearchNarrowsThem() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        main.findViewById(R.id.nm_main_tab_game).performClick();
        RecyclerView games = list(main, 2);
        waitFor("the games", () -> Launcher.row(games, "Game Two") != null);
        assertNotNull(Launcher.row(games, "Game One"));
        // Who of my buddies plays each game: Jiwoo alone plays Game One, Jiwoo and Hana play Game Two.
        waitFor("the buddies playing", () -> Launcher.row(games, "Jiwoo Lee is playing") != null);
        // With two players, the text names the first buddy and counts the rest, so it reads "1
        // others".
        assertNotNull(Launcher.row(games, "Jiwoo Lee and 1 others are playing"));
        assertTrue(Launcher.row(games, "Game One").findViewById(R.id.nm_game_icon).isShown());  // its "new" badge
        // Game Three's icon view exists but is not shown.
        assertFalse(Launcher.row(games, "Game Three").findViewById(R.id.nm_game_icon).isShown());

        search(main, "Two");
        assertNotNull(Launcher.row(games, "Game Two"));
        assertNull(Launcher.row(games, "Game One"));
    }

    @Test
    public void myGamesListsTheInstalledGamesAndMoreGamesMovesToTheGameTab() throws Exception {
        // The game's package is installed before the start, so my games finds it on the device.
        Launcher.installGame("com.example.gameone");
        MainActivity main = Launcher.start();
        main.findViewById(R.id.nm_main_tab_mygame).performClick();
        RecyclerView myGames = list(main, 3);
        waitFor("my games", () -> Launcher.row(myGames, "Game One") != null);
        // An installed game's Run view is shown. Game Two's row is there but has no Run view at
        // all, so findViewById returns null.
        assertTrue(Launcher.row(myGames, "Game One").findViewById(R.id.nm_mygame_run).isShown());
        // A game not installed is only recommended, without Run.
        assertNull(Launcher.row(myGames, "Game Two").findViewById(R.id.nm_mygame_run));

        // More games is a view inside the list. After idle, its click has moved the pager to page
        // 2, the game tab.
        myGames.findViewById(R.id.nm_mygame_moregames).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((CustomViewPager) main.findViewById(R.id.nm_main_viewpager)).getCurrentItem());
    }

    @Test
    public void anEmployeeBrowsesTheOrganizationAndOpensAColleaguesCard() throws Exception {
        MainActivity main = Launcher.startSignedIn();
        // The tab is GONE for a guest and shows up some time after the signed-in start, so it is
        // awaited rather than checked at once.
        waitFor("the organization tab", () -> main.findViewById(R.id.nm_main_tab_organization).isShown());
        main.findViewById(R.id.nm_main_tab_organization).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The organization tab is page 4, and its tree is a ListView inside the fragment's view.
        // Each tap on a group opens the next level, down to a person.
        ListView tree = Launcher.tab(main, 4).getView().findViewById(R.id.nm_organization_treeview);
        Launcher.tapRow(tree, "Headquarters");
        Launcher.tapRow(tree, "Development");
        Launcher.tapRow(tree, "Hana Park");

        // Launcher.open returns the EmployeeInfoActivity started by the tap on the person. The
        // card's window must show that person's name.
        EmployeeInfoActivity card = Launcher.open(main, EmployeeInfoActivity.class);
        assertNotNull(Launcher.row((ViewGroup) card.getWindow().getDecorView(), "Hana Park"));
    }

    @Test
    public void signingOutFromSettingsReturnsToTheGuestState() throws Exception {
        // Opens settings from a signed-in main screen, then account management, then the logout
        // item in the last dialog shown.
        SettingActivity settings = Launcher.openSettings(Launcher.startSignedIn());
        settings.findViewById(R.id.nm_setting_account_manage_button).performClick();
        Launcher.lastDialog(settings).findViewById(R.id.nm_setting_manageaccount_logout).performClick();
        // Logout finishes settings. relaunched returns the MainActivity started after it.
        waitFor("the restart", settings::isFinishing);

        MainActivity restarted = Launcher.relaunched(settings);
        assertTrue(loginOffered(restarted));
        assertNull(Launcher.row(list(restarted, 0), "Jiwoo Lee"));
        // The platform Manager keeps no user number after sign-out.
        assertNull(Manager.getCn());
    }
}
