/*
 * Checks the dial control on a buddy's profile. The buddy is stored with a number, and
 * InfoActivity is built from the intent the app makes for profiles. A click on the dial view must
 * then start an ACTION_CALL intent whose tel: URI carries the stored number exactly as stored.
 */
package com.zalvovan.ema.buddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A buddy's profile offers to call the number the contact sync stored for them. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aProfilesCallButtonDialsItsNumber() {
        // The context and the stored buddy come first, because the activity is created afterwards
        // and the final assertion depends on the number stored here.
        EmaDataManager.getInstance().setContext(app);
        Screens.storeBuddy(app, "CN1002", "Jiwoo Lee", "010-1000-1002");
        Intent profile = IntentManager.makeBuddyInfoIntent(app, "Jiwoo Lee", false, null, null, "CN1002", "Y", "N", "Coffee first");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, profile).setup().get();

        assertEquals(View.VISIBLE, info.findViewById(R.id.nm_friends_info_dialing).getVisibility());
        info.findViewById(R.id.nm_friends_info_dialing).performClick();

        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-1000-1002", call.getData().toString());
    }
}
