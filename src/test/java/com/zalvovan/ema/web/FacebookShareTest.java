package com.zalvovan.ema.web;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.request.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvovan.m.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The event page's "Share on Facebook": the feed story is posted through the Facebook session, and the share is logged. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String eventPage() {
        try (InputStream page = new URL(Session.getConstants("ema", "smart_phone_event_url") + "348").openStream()) {
            return new String(page.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void sharingAnEventToFacebookCompletesAndIsLogged() throws Exception {
        EmaDataManager.getInstance().setContext(app);
        // The stored game list (the event page names its game), as at every start.
        Request.getGames(app);
        waitFor("the game list", () -> DBHelper.getInstance(app).getGamesCount() == 3);
        Matcher share = Pattern.compile("href=\"(facebooklink://[^\"]+)\"").matcher(eventPage());
        assertTrue(share.find());
        // The game's events, from which the user opens event 348.
        Intent intent = new Intent(app, EventWebViewActivityTest.WithoutMenu.class).putExtra("type", "event_game").putExtra("gameCode", "g1");
        EventWebViewActivity activity = Robolectric.buildActivity(EventWebViewActivityTest.WithoutMenu.class, intent).setup().get();

        // The pages' links, as the WebView hands them over when tapped.
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "eventseq://348");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, share.group(1).replace("&amp;", "&"));

        // The session opens, the feed dialog posts, and the session of a user not linked to Facebook is closed.
        waitFor("the share", () -> com.facebook.Session.getActiveSession().isClosed());
        waitFor("the share log", () -> eventPage().contains("(shared 1 times)"));
    }
}
