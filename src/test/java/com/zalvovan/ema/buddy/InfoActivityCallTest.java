package com.zalvovan.ema.buddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.Buddy;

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
        EmaDataManager.getInstance().setContext(app);
        Buddy jiwoo = new Buddy();
        jiwoo.setCn("CN1002");
        jiwoo.setNickName("Jiwoo Lee");
        jiwoo.setPhone("010-1000-1002");
        jiwoo.setIsFriend("Y");
        jiwoo.setIsBlock("N");
        jiwoo.setIsDeletion("N");
        DBHelper.getInstance(app).addBuddy(jiwoo);
        Intent profile = IntentManager.makeBuddyInfoIntent(app, "Jiwoo Lee", false, null, null, "CN1002", "Y", "N", "Coffee first");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, profile).setup().get();

        assertEquals(View.VISIBLE, info.findViewById(R.id.nm_friends_info_dialing).getVisibility());
        info.findViewById(R.id.nm_friends_info_dialing).performClick();

        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-1000-1002", call.getData().toString());
    }
}
