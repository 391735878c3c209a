/*
 * Signs in to the platform against the server StandInServerRule provides and stores room ROOM,
 * named Release Team, in the database. Each test then sends GCM's RECEIVE broadcast for a talk in
 * that room. The manifest's receiver starts GCMCustomIntentService, and the test builds and runs
 * that service from the recorded intent. The first test follows the posted notification, the popup
 * started through PushService, and the tap through EmaPushReceiver to ChatActivity. The second
 * switches notifications off in SettingActivity and checks that nothing is posted or started.
 */
package com.zalvovan.ema.push;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ralnomex.ema.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Switch;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.chat.ChatActivity;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.main.MainActivity;
import com.zalvovan.ema.settings.SettingActivity;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat push, as GCM delivers it to the manifest's receiver, becomes a notification that opens its room. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
    /**
     * The stored room's group number. The push, the popup's intent and the chat intent must all
     * carry it.
     */
    private static final long ROOM = 4242L;

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void signedInWithTheRoomStored() throws Exception {
        EmaDataManager.getInstance().setContext(app);
        // Resets the current group to 0 before each test, so the pushed room is not the current
        // one.
        EmaDataManager.getInstance().setCurrentGroupSeq(0L);
        // Push and popup both start switched on. A test that wants them off turns them off through
        // the settings screen, as the second test does.
        PreferenceManager.saveIsPushEnable(app, true);
        PreferenceManager.saveIsEnablePushPopup(app, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean signedIn = new AtomicBoolean();
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) -> signedIn.set(result.isSuccess()));
        waitFor("the sign-in", signedIn::get);
        // The room exists only in the database, with a name and the fixed flag. The chat intent's
        // name is read from here later.
        Message room = new Message();
        room.setGroupSeq(ROOM);
        room.setGroupName("Release Team");
        room.setFixedGroupFlag("Y");
        DBHelper.getInstance(app).addMessage(room);
    }

    /** GCM's broadcast of a talk in ROOM, passed on by the manifest's receiver and handled by its push service. */
    private GCMCustomIntentService receivePush() throws InterruptedException {
        // GCM's receive action, with the app's package as category, so the manifest's receiver
        // matches it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // The alert is percent-encoded and must show as "Lunch at 12?". groupSeq is sent as a
        // string, and senderImage as the text null.
        push.putExtra("alert", "Lunch%20at%2012%3F").putExtra("groupSeq", String.valueOf(ROOM))
            .putExtra("senderCn", "CN1002").putExtra("senderNickname", "Jiwoo Lee").putExtra("senderImage", "null");
        app.sendBroadcast(push);
        // idle delivers the broadcast. Robolectric only records the service the receiver starts,
        // so the service is built and started by hand from that intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMCustomIntentService.class.getName(), started.getComponent().getClassName());
        // create and startCommand(0, 1) run the service on the recorded intent, with start id 1 as
        // its first start.
        return Robolectric.buildService(GCMCustomIntentService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void aPushForARoomPostsANotificationWhoseTapOpensThatChat() throws Exception {
        GCMCustomIntentService service = receivePush();
        // The service stops itself once the push is handled, so its work is awaited rather than
        // assumed done when startCommand returns.
        waitFor("the push handled", () -> shadowOf(service).isStoppedBySelf());
        Notification notification = shadowOf(notifications).getNotification(492010);
        assertEquals("Jiwoo Lee", shadowOf(notification).getContentTitle().toString());
        assertEquals("Lunch at 12?", shadowOf(notification).getContentText().toString());
        // It sounds the chosen tone, one of the app's own sounds.
        try (InputStream sound = app.getContentResolver().openInputStream(notification.sound)) {
            assertTrue(notification.sound.toString(), sound.read() >= 0);
        }

        // The screen is on and the app has no screen open, so the popup shows too; its "View" opens the room.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), popup.getComponent().getClassName());
        PushService pushService = Robolectric.buildService(PushService.class, popup).create().startCommand(0, 1).get();
        // PositiveButton is the popup's View button. Its click starts MainActivity with the room's
        // group number.
        pushService.PositiveButton.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(ROOM, view.getLongExtra("groupSeq", -1));

        // The tap: EmaPushReceiver opens the room with its stored name.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(EmaPushReceiver.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildService(EmaPushReceiver.class, tap).create().startCommand(0, 1);
        Intent[] chat = new Intent[1];
        // The chat start may come later, so the loop polls the started activities. The array holds
        // the intent found, because a lambda can only capture effectively final locals.
        waitFor("the chat", () -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(ROOM, chat[0].getLongExtra("groupSeq", -1));
        assertEquals("Release Team", chat[0].getStringExtra("name"));
        // Opening the room leaves no notification under that id.
        assertNull(shadowOf(notifications).getNotification(492010));
    }

    @Test
    public void withNotificationsSwitchedOffInSettingsNoneIsPosted() throws Exception {
        // The alarm button opens a dialog fragment, which is the last fragment added. Its switch
        // is turned off and its positive action confirms the change.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.nm_setting_alarm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = settings.getSupportFragmentManager().getFragments();
        Dialog alarm = (Dialog) ((DialogFragment) shown.get(shown.size() - 1)).getDialog();
        ((Switch) alarm.findViewById(R.id.nm_alram_use_switch)).setChecked(false);
        alarm.findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm row reads ALWAYS_OFF, so the setting is in place before the push arrives.
        assertEquals(app.getString(R.string.ALWAYS_OFF),
            ((TextView) settings.findViewById(R.id.nm_setting_alarm_button_is_enabled)).getText().toString());

        GCMCustomIntentService service = receivePush();
        waitFor("the push handled", () -> shadowOf(service).isStoppedBySelf());
        // With alarms off, no notification is posted and no popup service is started.
        assertNull(shadowOf(notifications).getNotification(492010));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
