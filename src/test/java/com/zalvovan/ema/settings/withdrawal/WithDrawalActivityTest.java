/*
 * Drives account withdrawal end to end from a signed-in Settings screen: the account-management
 * dialog opens WithDrawalActivity, whose WebView must load the withdrawal form with the played
 * games and the app's parameters. The form is then posted straight over HTTP, and its redirect
 * target is handed to the WebView client the way a tapped link would be. The client's handling of
 * that completion URL must finish the activity and relaunch MainActivity. Afterwards the session
 * value, application status, buddy lists, nickname and toolbar must all look like a guest's, and
 * signing in again must fail.
 */
package com.zalvovan.ema.settings.withdrawal;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.main.MainActivity;
import com.zalvovan.ema.settings.SettingActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Withdrawal from Settings: the page gets the games played; its completion signs out, wipes and restarts the app. */
@RunWith(RobolectricTestRunner.class)
public class WithDrawalActivityTest {
    /**
     * The expected URLs below are built from the "standin.port" system property, which gives the
     * port this rule's server listens on.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void theCompletedWithdrawalSignsOutAndRestartsAsAGuest() throws Exception {
        SettingActivity settings = Launcher.openSettings(Launcher.startSignedIn());
        settings.findViewById(R.id.nm_setting_account_manage_button).performClick();
        Launcher.lastDialog(settings).findViewById(R.id.nm_setting_manageaccount_withdrawal).performClick();
        WithDrawalActivity withdrawal = Launcher.open(settings, WithDrawalActivity.class);

        WebView page = Launcher.customerServicePage(withdrawal);
        // The URL is only recorded once the page has loaded, so the test polls the shadow until a
        // load appears instead of reading it right away.
        waitFor("the withdrawal page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is passed as the failure message so a mismatch shows what was loaded; only a
        // prefix is compared because the trackingId value that ends it varies.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + System.getProperty("standin.port")
            + "/web/withdrawal/form?gameList=Game%20One&gameCode=ema&locale=en_US&trackingId="));

        // The form, sent with the account's e-mail id as a WebView sends it, is answered with the completion page.
        assertTrue(Launcher.page(url).contains("<form method=\"post\" action=\"/web/withdrawal/form\">"));
        // Spaces left raw in the loaded URL are escaped so the request line stays valid, and the
        // form's absolute action path is resolved against it, keeping the same host and port.
        HttpURLConnection form = (HttpURLConnection) new URL(new URL(url.replace(" ", "%20")), "/web/withdrawal/form").openConnection();
        // With redirects off, the 303 and its Location header stay readable instead of being
        // followed.
        form.setInstanceFollowRedirects(false);
        // Enabling output turns the connection into a POST once the body is written.
        form.setDoOutput(true);
        // The at sign is percent-encoded as a browser encodes form fields.
        form.getOutputStream().write("account=minsu.kim%40example.com".getBytes(StandardCharsets.UTF_8));
        // Reading the response code sends the request; 303 is the server's "see other" answer to a
        // successful post.
        assertEquals(303, form.getResponseCode());
        String complete = form.getHeaderField("Location");
        // A true return means the client takes the completion URL over itself rather than letting
        // the WebView load it, and that is what starts sign-out and restart.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, complete));
        // A finishing activity marks the point where the restart has been issued.
        waitFor("the restart", withdrawal::isFinishing);
        MainActivity restarted = Launcher.relaunched(withdrawal);

        // Manager.getCn returns null once the session is cleared.
        assertNull(Manager.getCn());
        assertEquals(EmaDataManager.ApplicationStatus.Guest, EmaDataManager.getInstance().getApplicationStatus());
        // The former buddy must be gone both from what Launcher.buddyListed checks and from the
        // restarted app's local database.
        assertFalse(Launcher.buddyListed("CN1002"));
        assertTrue(DBHelper.getInstance(restarted).getBuddyList().isEmpty());
        assertEquals("", PreferenceManager.loadUserNickname(restarted));
        assertTrue(((Toolbar) restarted.findViewById(R.id.nm_main_toolbar)).getMenu().findItem(R.id.nm_main_menu_login).isVisible());
        // The account is gone: it signs in no more.
        AtomicReference<Result> again = new AtomicReference<>();
        // A fresh sign-in on the restarted activity shows whether the account itself still exists;
        // its callback runs later, hence the wait that follows.
        MobilePlatform.signIn("netmarbles", restarted, (result, userKey) -> again.set(result));
        waitFor("the sign-in's answer", () -> again.get() != null);
        assertFalse(again.get().isSuccess());
    }
}
