/*
 * Follows one sign-in from the login screen into NetworkService. setUp gives EmaDataManager the
 * context and registers one observer for sign-in results, e-mail changes and buddy updates.
 * signInOnTheLoginScreen clicks sign-in, expects a single "Y", clears it and makes the login
 * screen the main activity. Each test then creates NetworkService itself and checks whether it
 * reused the session, signed in again from stored data, or failed after sign-out, watching for the
 * account's e-mail and a buddy update.
 */
package com.zalvovan.ema.service;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.main.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in made on the login screen is the session NetworkService starts from, and a sign-out ends it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceSignInTest {
    private static final String ACCOUNT = "minsu.kim@example.com";

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both lists are synchronized, since notifications may come from another thread while waitFor
     * polls them.
     */
    private final List<Object> signInResults = Collections.synchronizedList(new ArrayList<Object>());
    private final List<Object> emails = Collections.synchronizedList(new ArrayList<Object>());
    private final AtomicInteger buddyListUpdates = new AtomicInteger();
    /**
     * Only three ids are registered, so the else branch counts BUDDY_UPDATED deliveries; a sign-in
     * notice carries its result, "Y" or "N" in these tests, as its first argument.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> {
        if (id == NotificationCenter.ACCOUNT_SIGN_IN) {
            signInResults.add(args[0]);
        } else if (id == NotificationCenter.PROFILE_EMAIL_CHANGED) {
            emails.add(args[0]);
        } else {
            buddyListUpdates.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        // As EveryZalvovanApplication does at start.
        EmaDataManager.getInstance().setContext(app);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.ACCOUNT_SIGN_IN);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.PROFILE_EMAIL_CHANGED);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.BUDDY_UPDATED);
    }

    /** NetworkService has loaded the signed-in account's data: its e-mail id and the buddy list. */
    private void waitForTheAccountsData() throws InterruptedException {
        // Returns only once both signs are in: the account's e-mail and at least one buddy update.
        waitFor("the account's data", () -> emails.contains(ACCOUNT) && buddyListUpdates.get() > 0);
    }

    private LoginActivity signInOnTheLoginScreen() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.nm_login_signin_button).performClick();
        // The wait polls for the login screen finishing itself once sign-in is done.
        waitFor("the sign-in", login::isFinishing);
        assertEquals(List.of("Y"), signInResults);
        // Cleared so that any result seen later comes from NetworkService, not from the login
        // screen.
        signInResults.clear();
        // NetworkService works for the main screen (MainActivity registers itself there).
        EmaDataManager.getInstance().setMainActivity(login);
        return login;
    }

    @Test
    public void networkServiceGoesOnWithTheLoginScreensSignIn() throws Exception {
        signInOnTheLoginScreen();
        // Robolectric only records the start request, so the test checks it named NetworkService
        // and then runs the service's onCreate itself with buildService().create().
        assertEquals(NetworkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(NetworkService.class).create();

        // Signed in already: no second sign-in, straight on to the account's data.
        waitForTheAccountsData();
        // No new sign-in result shows the existing session was reused.
        assertTrue(signInResults.isEmpty());
        // Manager still reports the cn of the account signed in at the login screen.
        assertEquals("CN1001", Manager.getCn());
    }

    @Test
    public void afterARestartTheStoredSignInIsUsed() throws Exception {
        signInOnTheLoginScreen();
        // A new process has no session in memory, only what the sign-in stored.
        Manager.setSignedIn(null, null);

        // With no session in memory, the service has to sign in again and post a fresh result.
        Robolectric.buildService(NetworkService.class).create();

        waitForTheAccountsData();
        // Exactly one new result, the service's own sign-in.
        assertEquals(List.of("Y"), signInResults);
        assertTrue(MobilePlatform.isSigned(app));
    }

    @Test
    public void afterSignOutNetworkServiceCannotSignIn() throws Exception {
        LoginActivity login = signInOnTheLoginScreen();
        AtomicBoolean signedOut = new AtomicBoolean();
        MobilePlatform.signOut(login, result -> signedOut.set(result.isSuccess()));
        // Sign-out completes before the service is created, so the service starts signed out.
        waitFor("the sign-out", signedOut::get);

        Robolectric.buildService(NetworkService.class).create();

        // A result is what to wait for here, since no account data will load.
        waitFor("the sign-in result", () -> !signInResults.isEmpty());
        // "N": the service's sign-in attempt failed.
        assertEquals(List.of("N"), signInResults);
        assertFalse(MobilePlatform.isSigned(app));
    }
}
