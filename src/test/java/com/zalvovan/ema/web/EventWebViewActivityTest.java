package com.zalvovan.ema.web;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;

import java.net.HttpURLConnection;
import java.net.URL;

import net.zalvovan.m.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Joining an event from its page: the event server records the entry once and hands out its coupon once. */
@RunWith(RobolectricTestRunner.class)
public class EventWebViewActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The screen without its refresh menu: res/menu/webview_menu_refresh.xml asks showAsAction "ifRoom|always", which
     * the support library refuses (IllegalArgumentException) when the menu is built.
     */
    public static class WithoutMenu extends EventWebViewActivity {
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return true;
        }
    }

    /** Taps a link of the page and waits for the dialog that says text. */
    private static void tap(EventWebViewActivity activity, String link, String text) throws InterruptedException {
        WebView webView = ReflectionHelpers.getField(activity, "webView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, link);
        waitFor("a dialog saying \"" + text + "\"", () -> String.join("\n", Screens.dialogTexts(activity)).contains(text));
    }

    @Test
    public void joiningAnEventTwiceGivesOneCoupon() throws Exception {
        System.setProperty("standin.account", "doyun.han@example.com");  // an account with no phone number yet
        Screens.signIn(app);
        // The event page gives the WebView its visitor cookie when it loads (WebViews here load no page).
        String page = Session.getConstants("ema", "smart_phone_event_url") + "348";
        HttpURLConnection connection = (HttpURLConnection) new URL(page + "?os=1&countryCode=KR").openConnection();
        assertEquals(200, connection.getResponseCode());
        CookieManager.getInstance().setCookie(page, connection.getHeaderField("Set-Cookie"));

        Intent intent = new Intent(app, WithoutMenu.class).putExtra("type", "event_game").putExtra("eventSeq", "348");
        EventWebViewActivity activity = Robolectric.buildActivity(WithoutMenu.class, intent).setup().get();

        // Applying asks for the phone first; once linked, the entry goes through.
        tap(activity, "eventrequest://348", app.getString(R.string.EVENT_PROGRESS_PHONE_DESC));
        Screens.confirm(activity);
        waitFor("the entry", () -> String.join("\n", Screens.dialogTexts(activity)).contains(app.getString(R.string.EVENT_COMPLETE_DESC)));
        tap(activity, "eventrequest://348", app.getString(R.string.EVENT_COMPLETE_ALREADY_DESC));
        tap(activity, "eventconfirm://348", "CASTLE-0001");
        tap(activity, "eventconfirm://348", app.getString(R.string.EVENT_CONFIRM_ERROR_DESC));
    }
}
