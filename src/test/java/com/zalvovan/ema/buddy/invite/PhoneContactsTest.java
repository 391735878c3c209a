/*
 * Tests contact matching against the local server set up by the rule, using a fake contacts
 * provider that returns three mobile numbers. Before each test, the provider is registered, the
 * user signs in, and setup waits until the linked state is saved in EmaDataManager. One test runs
 * the settings screen's sync and checks that numbers owned by server users become stored buddies
 * carrying their phone-book names. The other checks that the SMS invite screen lists only contacts
 * who are not buddies and builds an SMS intent from the chosen rows.
 */
package com.zalvovan.ema.buddy.invite;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.settings.SettingActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.m.platform.api.MobilePlatform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's contacts, matched by number to the stand-in server's users: buddy sync and SMS invites. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's contacts provider: three mobile numbers, of a buddy, of a user who is none, and of no user. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes whatever projection the caller asked for, and RowBuilder.add
            // silently drops values for columns not in it. Selection, arguments and sort order are
            // ignored, so every query returns all three rows in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The numbers come in different formats: one is written with spaces, two with dashes.
            for (String[] contact : new String[][] {{"Jiwoo", "010 1000 1002"}, {"Taeyang", "010-1000-1004"}, {"Pizza", "02-555-0100"}}) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(Phone.NUMBER, contact[1]).add(Phone.DISPLAY_NAME, contact[0]).add(Phone.TYPE, Phone.TYPE_MOBILE);
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as loaded; the write operations are not
         * used here.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void signedInWithContacts() throws Exception {
        // The provider is registered under the contacts authority, so the app's ContactsContract
        // queries resolve to the Contacts class above.
        EmaDataManager.getInstance().setContext(app);
        DBHelper.getInstance(app).deleteBuddy();
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // A plain activity is enough to serve as the host that the sign-in call takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is set from the callback and polled by waitFor, hence an AtomicBoolean.
        AtomicBoolean linked = new AtomicBoolean();
        MobilePlatform.signIn("netmarbles", activity, (result, userKey) ->
            // As NetworkService keeps it after sign-in.
            MobilePlatform.getUserLinkedState(activity, (state, linkedState) -> {
                EmaDataManager.getInstance().setUserLinkedState(linkedState);
                linked.set(true);
            }));
        // No test starts until the linked state has been stored by the nested callback.
        waitFor("the sign-in", linked::get);
    }

    @Test
    public void contactsWhoseNumbersBelongToUsersBecomeBuddiesAfterASync() throws Exception {
        // The user agreed to the phone-book sync (NetworkService's question).
        PreferenceManager.saveIsPhoneBookSync(app, "CN1001", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Completion shows only as a toast, so the test waits for that text before reading the
        // database.
        settings.findViewById(R.id.nm_setting_buddy_syncronized_button).performClick();

        String done = app.getString(R.string.FRIENDS_LIST_SYNC_HAS_BEEN_COMPLETE);
        waitFor("the sync", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        Buddy taeyang = DBHelper.getInstance(app).getBuddy("CN1004");
        assertTrue(DBHelper.getInstance(app).isBuddy("CN1004"));
        assertEquals("Taeyang", taeyang.getPhoneName());
        assertEquals("010-1000-1004", taeyang.getPhone());
        // CN1002 matched even though its phone-book number was written with spaces, and the stored
        // phone name comes from the contact row.
        assertEquals("Jiwoo", DBHelper.getInstance(app).getBuddy("CN1002").getPhoneName());
    }

    @Test
    public void theSmsInviteOpensTheSmsAppWithTheChosenNumbersAndTheInviteText() {
        // Storing CN1002 as a buddy beforehand makes its contact drop out of the invite list.
        Screens.storeBuddy(app, "CN1002", "Jiwoo Lee", "010-1000-1002");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, new Intent(app, InviteActivity.class)
            .putExtra("Type", "SMS")).setup().get();
        ListView list = invite.findViewById(R.id.nm_friends_invite_listview);
        // Robolectric creates no ListView rows without layout; populateItems builds them so that
        // counts and item clicks work.
        shadowOf(list).populateItems();

        // The search row, then "P", Pizza, "T", Taeyang: the buddy Jiwoo is no one to invite.
        assertEquals(5, list.getCount());
        // Positions 2 and 4 are the two contact rows, each sitting under its letter header, and
        // they are picked in list order.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(4);
        invite.findViewById(R.id.nm_friends_invite_friends_invite_button).performClick();

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Recipients are joined with a semicolon in the order they were picked, and each number
        // keeps its dashes.
        assertEquals("smsto:02-555-0100;010-1000-1004", sms.getData().toString());
        assertEquals("Let's talk on EMA!\nInstall: http://127.0.0.1:" + System.getProperty("standin.port") + "/web/install",
            sms.getStringExtra("sms_body"));
    }
}
