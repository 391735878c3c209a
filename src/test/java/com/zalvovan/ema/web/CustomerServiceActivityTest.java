/*
 * Opens Help from a signed-in Settings screen and checks that CustomerServiceActivity gets the
 * customer-service title and loads the FAQ URL with the signed-in user's parameters. The loaded
 * page must echo the user id back, which shows the server received it.
 */
package com.zalvovan.ema.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.settings.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer service pages carry who asks: the FAQ from Settings' Help, signed in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void theFaqPageGetsTheSignedInUsersParameters() throws Exception {
        SettingActivity settings = Launcher.openSettings(Launcher.startSignedIn());
        settings.findViewById(R.id.nm_setting_app_help).performClick();
        CustomerServiceActivity faq = Launcher.open(settings, CustomerServiceActivity.class);

        // The action bar title comes from a string resource, so the comparison follows the current
        // locale.
        assertEquals(faq.getString(R.string.EVERYNETMARBLE_CUSTOMER_SERVICE), faq.getSupportActionBar().getTitle());
        WebView page = Launcher.customerServicePage(faq);
        String url = shadowOf(page).getLastLoadedUrl();
        // The user id appears with a raw at sign, while the user name below has its space encoded
        // as %20, so the two are encoded differently.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + System.getProperty("standin.port") + "/web/cs/faq?gameCode=ema&consultCn=CN1001"
            + "&consultUserId=minsu.kim@example.com&"));
        assertTrue(url, url.contains("&consultUserName=Minsu%20Kim&partnerCode=zalvovan&"));
        // The surrounding ampersands pin each pair as a whole parameter, not a prefix of a longer
        // value.
        assertTrue(url, url.contains("&mobileNumber=010-1000-1001&consultType=SDTY0006&"));
        // The page the user sees knows who asks.
        assertTrue(Launcher.page(url).contains("<dt>consultUserId</dt><dd>minsu.kim@example.com</dd>"));
    }
}
