/*
 * Opens Settings through Launcher on an app whose installed version is set below the server's,
 * then walks its buttons. The update button must start a view intent at the server's patch page.
 * The stipulation button opens one dialog whose three choices open the terms and the policy in
 * CustomerServiceActivity and the licences in OpenSourceActivity. URLs are checked by prefix
 * against a host built from the standin.port property.
 */
package com.zalvovan.ema.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.main.Launcher;
import com.zalvovan.ema.web.CustomerServiceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings, opened from the launcher's menu: the version and its update, the terms, the policy and the licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Test
    public void anOlderInstallIsOfferedTheUpdateAndTheTermsPolicyAndLicencesOpen() throws Exception {
        // The server's current version is 2.3.0.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager's own PackageInfo is edited in place, so the activity reads this
        // version when it starts.
        installed.versionName = "2.2.9";
        SettingActivity settings = Launcher.openSettings(Launcher.start());

        assertEquals("Version 2.2.9", ((TextView) settings.findViewById(R.id.nm_setting_app_update_version_info)).getText().toString());
        // isShown needs the button and all its parents visible, so this checks that the screen
        // chose to show it.
        assertTrue(settings.findViewById(R.id.nm_setting_app_forceupdate_button).isShown());
        settings.findViewById(R.id.nm_setting_app_forceupdate_button).performClick();
        Intent update = Launcher.startedIntent(settings);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // Built from the standin.port property, so the check follows whatever port this run uses.
        assertEquals("http://127.0.0.1:" + System.getProperty("standin.port") + "/web/patch", update.getDataString());

        String host = "http://127.0.0.1:" + System.getProperty("standin.port");
        settings.findViewById(R.id.nm_setting_app_stipulation_button).performClick();
        // The dialog from the stipulation button is fetched again for each choice, and each choice
        // opens its own screen.
        Launcher.lastDialog(settings).findViewById(R.id.nm_setting_stipulation_agreement).performClick();
        CustomerServiceActivity terms = Launcher.open(settings, CustomerServiceActivity.class);
        assertEquals(terms.getString(R.string.SERVICE_AGREEMENTS), terms.getSupportActionBar().getTitle());
        // The web view's last loaded URL is checked by prefix only, since further query parameters
        // follow.
        String termsUrl = shadowOf(Launcher.customerServicePage(terms)).getLastLoadedUrl();
        assertTrue(termsUrl.startsWith(host + "/web/terms/EN?gameCode=ema&consultCn=null&"));
        // Launcher.page gives the text for that URL, which must be the EN terms.
        assertTrue(Launcher.page(termsUrl).contains("Terms of service of the EMA app for EN."));

        Launcher.lastDialog(settings).findViewById(R.id.nm_setting_stipulation_policy).performClick();
        CustomerServiceActivity policy = Launcher.open(settings, CustomerServiceActivity.class);
        assertEquals(policy.getString(R.string.PRIVACY_PROTECTION_POLICY), policy.getSupportActionBar().getTitle());
        // The policy URL carries the same gameCode prefix under its own path.
        assertTrue(shadowOf(Launcher.customerServicePage(policy)).getLastLoadedUrl().startsWith(host + "/web/policy/EN?gameCode=ema&"));

        Launcher.lastDialog(settings).findViewById(R.id.nm_setting_stipulation_opensource).performClick();
        OpenSourceActivity licences = Launcher.open(settings, OpenSourceActivity.class);
        // The licence screen's text must include the Apache notice.
        assertTrue(((TextView) licences.findViewById(R.id.nm_setting_opensource_textview)).getText().toString()
            .contains("Licensed under the Apache License, Version 2.0"));
    }
}
