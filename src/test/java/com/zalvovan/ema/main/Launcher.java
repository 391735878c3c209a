package com.zalvovan.ema.main;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.rey.material.app.DialogFragment;
import com.zalvovan.ema.core.EveryZalvovanApplication;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.service.NetworkService;
import com.zalvovan.ema.settings.SettingActivity;
import com.zalvovan.ema.web.WebViewActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.m.platform.manager.Manager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the user does from the launcher (tests of the jobs, with StandInServerRule): start the app as a fresh install,
 * sign in from the Login menu, and follow the screens one opens. Robolectric records started activities and
 * services without running them; these run them.
 */
public final class Launcher {
    private Launcher() {
    }

    /** A fresh install: forgets what earlier tests left in the process (statics, the DB singleton, preferences). */
    public static void reset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newProcess();
        // PreferenceManager keeps the first test's SharedPreferences in a static field: it takes this one's instead.
        Field preference = PreferenceManager.class.getDeclaredField("preference");
        preference.setAccessible(true);
        preference.set(null, null);
        DBHelper db = DBHelper.getInstance(app);
        db.deleteBuddy();
        db.deleteAllMessage();
        db.deleteAllNotices();
        db.deleteAllLastNotices();
        db.deleteAllImageChat();
        db.deleteAllFixedGroups();
        db.deleteAllGroupProfile();
        db.deleteAllChatData();
        db.deleteEmployee();
        db.deleteOrganization();
        EmaDataManager.getInstance().setBuddyList(new ArrayList<>());
        EmaDataManager.getInstance().setMessageList(new ArrayList<>());
        Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
        // The guide page of a first start is not what these tests look at.
        PreferenceManager.saveIsAppFirstOpen(app, true);
    }

    /** The device's contacts provider, with no contacts in it. */
    public static class NoContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return new MatrixCursor(projection);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A new process of the app: what lives in memory is gone, what it stored (DB, preferences, sign-in) stays. */
    private static void newProcess() {
        EveryZalvovanApplication.IS_APP_RUNNING = false;
        NotificationCenter.getInstance().removeAllObserver();
        Manager.setSignedIn(null, null);
        EmaDataManager.getInstance().setApplicationStatus(EmaDataManager.ApplicationStatus.Guest);
        EmaDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** Starts the app again in a new process, from the launcher; returns once the splash has closed. */
    public static MainActivity startAgain() throws Exception {
        newProcess();
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the launcher activity and the service it starts; returns once the splash has closed. */
    public static MainActivity start() throws Exception {
        reset();
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The launcher activity the screen has just started (a relaunch of the app), with the service it starts. */
    public static MainActivity relaunched(Activity from) throws Exception {
        Intent intent = startedIntent(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return launch(intent);
    }

    private static MainActivity launch(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        runStartedServices();
        waitFor("the splash to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return main.getSupportFragmentManager().findFragmentByTag(SplashDialog.class.getSimpleName()) == null;
        });
        return main;
    }

    /** start(), then signIn(). */
    public static MainActivity startSignedIn() throws Exception {
        return signIn(start());
    }

    /** The Login menu's sign-in; returns once the buddy tab lists the server's buddies and my profile is in. */
    public static MainActivity signIn(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.nm_main_menu_login);
        LoginActivity login = open(main, LoginActivity.class);
        login.findViewById(R.id.nm_login_signin_button).performClick();
        waitFor("the sign-in", login::isFinishing);
        runStartedServices();
        waitFor("the buddy list", () -> buddyListed("CN1002"));
        waitFor("my profile", () -> !PreferenceManager.loadUserEmail(main).isEmpty() && !PreferenceManager.loadUserNickname(main).isEmpty());
        return main;
    }

    /** The Settings screen, opened from the launcher's menu. */
    public static SettingActivity openSettings(MainActivity main) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.nm_main_menu_setting);
        return open(main, SettingActivity.class);
    }

    /** Whether the buddy tab's list has a row of the user (or official account). */
    public static boolean buddyListed(String cn) {
        for (Buddy buddy : EmaDataManager.getInstance().getBuddyList()) {
            if (cn.equals(buddy.getCn())) {
                return true;
            }
        }
        return false;
    }

    /** Runs (creates) each service started since the last call, as the system would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (NetworkService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(NetworkService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** The activity the screen has just started (from it or from the application), made and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) throws InterruptedException {
        Intent intent = startedIntent(from);
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        return show(intent, screen);
    }

    /** Makes and shows the screen that the intent (one the app started) names. */
    public static <T extends Activity> T show(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent the screen has started (waiting for it), from itself or (NEW_TASK) from the application. */
    public static Intent startedIntent(Activity from) throws InterruptedException {
        waitFor("a screen started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
            || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view of the (material) dialog the screen has opened last. */
    public static View lastDialog(AppCompatActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().getWindow().getDecorView();
    }

    /**
     * The first link (href) of the page at the URL whose address contains the text: what a tap on it would navigate to.
     * Robolectric's WebView loads no page, so the test reads the page from the server.
     */
    public static String link(String pageUrl, String contains) throws Exception {
        String html = page(pageUrl);
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (href.find()) {
            String link = href.group(1).replace("&amp;", "&");
            if (link.contains(contains)) {
                return link;
            }
        }
        throw new AssertionError("no link with " + contains + " on " + pageUrl + ":\n" + html);
    }

    /** The page of a customer-service or withdrawal screen (their WebView is made in code). */
    public static WebView customerServicePage(Activity screen) {
        return (WebView) ((FrameLayout) screen.findViewById(R.id.nm_customerservice_framelayout)).getChildAt(0);
    }

    /** The page at the URL as the server gives it to the app's WebViews (with their cookies). */
    public static String page(String pageUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl.replace(" ", "%20")).openConnection();
        String cookies = CookieManager.getInstance().getCookie(pageUrl);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The row (a child of the list on screen) that shows the text, or null; lets the list lay out first. */
    public static View row(ViewGroup list, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits for the row showing the text and taps the text there, as a finger would: the innermost view around it that
     * takes clicks gets the tap, or else the list takes it as an item click.
     */
    public static void tapRow(ViewGroup list, String text) throws InterruptedException {
        waitFor("a row " + text, () -> row(list, text) != null);
        View row = row(list, text);
        for (View view = textView(row, text); view != row; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        if (!row.performClick() && list instanceof AbsListView) {
            ((AbsListView) list).performItemClick(row, ((AbsListView) list).getPositionForView(row), 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Installs a game package on the device, with a launcher activity. */
    public static void installGame(String packageName) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /** The page of the game tapped on the Game tab, once loaded (with the buddies who play it when signed in). */
    public static WebView gamePage(MainActivity main, String gameName) throws Exception {
        main.findViewById(R.id.nm_main_tab_game).performClick();
        tapRow((RecyclerView) tab(main, 2).getView(), gameName);
        WebViewActivity screen = open(main, WebViewActivity.class);
        assertEquals(gameName, screen.getSupportActionBar().getTitle());
        WebView page = screen.findViewById(R.id.nm_webview_webview);
        waitFor("the game page", () -> shadowOf(page).getLastLoadedUrl() != null);
        return page;
    }

    /** Taps the link of the page whose address contains the text, as the WebView hands a tap to the app. */
    public static void tap(WebView page, String link) throws Exception {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(shadowOf(page).getLastLoadedUrl(), link)));
    }

    /** The fragment the main pager shows at a position. */
    public static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.nm_main_viewpager + ":" + position);
    }
}
