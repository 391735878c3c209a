/*
 * Exercises a group room's settings screens under Robolectric. Setup signs in, creates a room
 * through Manager.addGroup and waits until Request.getGroups has stored it locally. settings()
 * builds ChatSettingActivity with the extras a chat screen gives it. From there the tests click
 * through to the shared photo album and its pager, the rename screen and the member list.
 * Robolectric records started activities without launching them, so each test feeds the recorded
 * intent into Robolectric.buildActivity itself. Results are checked in the views, in the local
 * DBHelper record, and in the server's copy of the room that serverRoom fetches.
 */
package com.zalvovan.ema.chat.setting;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.rey.material.widget.Switch;
import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.chat.ui.external.PullToRefreshGridView;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.IntentManager;
import com.zalvovan.ema.data.model.BuddyData;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.request.Request;
import com.zalvovan.ema.util.system.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A room's settings and shared photos (jobs 24, 29, 30), started as ChatActivity's info panel starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingScreensTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setup and read by every helper; JUnit makes a new instance for each test, so each
     * test gets its own room.
     */
    private long groupSeq;

    /** A room with Jiwoo (a buddy) and Taeyang (not one), opened by the user and listed on the Message tab (Request.getGroups). */
    @Before
    public void aRoomWithTwoBuddies() throws Exception {
        Screens.signIn(app);
        CompletableFuture<Long> seq = new CompletableFuture<>();
        // The callback's groupSeq parameter is the new room's number from the server; it shadows
        // the field, which is only assigned on the next line.
        Manager.addGroup("CN1002,CN1004", "N", "", (rc, groupSeq, description) -> seq.complete(groupSeq));
        // Bounding the wait makes a silent server fail the setup after ten seconds instead of
        // hanging it.
        groupSeq = seq.get(10, TimeUnit.SECONDS);
        Request.getGroups(app);
        // The room counts as listed once its local record carries the new groupSeq.
        waitFor("the room list", () -> DBHelper.getInstance(app).getMessage(groupSeq).getGroupSeq() == groupSeq);
    }

    /** The room as the server gives it to one of its members (H20). */
    private JSONObject serverRoom() throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        Network.getGroup(groupSeq, (code, data) -> reply.complete(data));
        // The reply is JSON holding a "groups" array, and its first element is taken as this room.
        return new JSONObject(reply.get(10, TimeUnit.SECONDS)).getJSONArray("groups").getJSONObject(0);
    }

    /** The extras ChatActivity.showMembers gives the settings screen of this room. */
    private ChatSettingActivity settings() {
        Intent intent = new Intent(app, ChatSettingActivity.class);
        intent.putExtra("groupSeq", groupSeq);
        // Read from the database, so this only works after setup has stored the room.
        intent.putExtra("groupName", DBHelper.getInstance(app).getMessage(groupSeq).getGroupName());
        intent.putExtra("isMultiRoom", true);
        intent.putExtra("pushFlag", "Y");
        intent.putExtra("defaultName", "Jiwoo Lee, Taeyang Choi");
        intent.putExtra("fixedGroup", "N");
        return Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
    }

    /** The user sends a photo to the room (the chat screen's upload and talk); the talk as the server wrote it. */
    private Talk sendPhoto(String name) throws Exception {
        // The image URL points at the port the server rule publishes through the standin.port
        // system property.
        String url = "http://127.0.0.1:" + System.getProperty("standin.port") + "/img/" + name;
        CompletableFuture<Talk> written = new CompletableFuture<>();
        // The talk is sent with content type "2", and the callback hands back the talk as the
        // server stored it.
        Manager.writeNotificationEvent(groupSeq, UUID.randomUUID().toString(), "N",
                "[#[" + name + ".png|" + url + ".png|" + url + "_t.png|1234|240,120]#]", "2", (rc, talk) -> written.complete(talk));
        return written.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void job24_theSharedPhotosGridLoadsOlderOnesOnPullAndSavesOneFromThePager() throws Exception {
        sendPhoto("first");
        sendPhoto("second");
        // The newest photo reached the chat screen, which keeps it as WebSocketManager.saveChatData does.
        Talk last = sendPhoto("third");
        // Only the last photo is copied into the local chat table, so the album shows one photo at
        // first and the two older ones must come from the server.
        Chat chat = new Chat();
        chat.setCn(last.senderCn);
        chat.setGroupSeq(groupSeq);
        chat.setTalkSeq(last.talkSeq);
        chat.setDate(last.creationDate);
        chat.setDelFlag("N");
        chat.setKind(last.contentType);
        chat.setDescription(last.content);
        DBHelper.getInstance(app).addChat(chat);

        ChatSettingActivity settings = settings();
        settings.findViewById(R.id.nm_member_shared_photo_button).performClick();
        ChatSharedImageActivity album = Robolectric.buildActivity(ChatSharedImageActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        PullToRefreshGridView grid = album.findViewById(R.id.nm_chat_shared_image_gridview);
        assertEquals(1, grid.getRefreshableView().getAdapter().getCount());
        Screens.pull(grid);
        // One local photo plus two fetched on pull gives the expected count of 3.
        waitFor("the older photos", () -> grid.getRefreshableView().getAdapter().getCount() == 3);

        GridView photos = grid.getRefreshableView();
        // Position 2 is the third of the three grid cells, which is why the pager's title reads "3
        // / 3".
        photos.performItemClick(null, 2, 2);
        Intent pageIntent = shadowOf(album).getNextStartedActivity();
        ChatSharedImagePageViewActivity pager = Robolectric.buildActivity(ChatSharedImagePageViewActivity.class, pageIntent).setup().get();
        assertEquals("3 / 3", ((TextView) pager.findViewById(R.id.nm_messages_sharedimage_detail_title)).getText().toString());
        // The save folder has to exist before listing it, or folder.list() would return null.
        Utils.checkAndMakeExternalFolder();  // as the room's ChatActivity did when it opened
        File folder = new File(Environment.getExternalStorageDirectory(), "everyZalvovan");
        // Counts the folder's files before the save, so the test needs only one more file
        // afterwards, whatever was there before.
        int saved = folder.list().length;
        pager.findViewById(R.id.nm_messages_sharedimage_detail_download).performClick();
        waitFor("the saved photo", () -> Screens.dialogTexts(pager).contains(app.getString(R.string.CHATROOM_SHARE_ALBUM_DOWNLOAD_COMPLTE)));

        assertEquals(saved + 1, folder.list().length);
    }

    @Test
    public void job29_aRoomRenamedInChatSettingNameActivity() throws Exception {
        ChatSettingActivity settings = settings();
        settings.findViewById(R.id.nm_member_edit_groupname_button).performClick();
        Intent nameIntent = shadowOf(settings).getNextStartedActivity();
        ChatSettingNameActivity name = Robolectric.buildActivity(ChatSettingNameActivity.class, nameIntent).setup().get();
        ((EditText) name.findViewById(R.id.nm_member_edit_group_name_edit)).setText("Weekend plans");
        // The header's close button saves the new name and finishes the screen, hence the wait on
        // isFinishing.
        name.findViewById(R.id.nm_base_header_close_button).performClick();
        waitFor("the rename", name::isFinishing);
        // Hands the name screen's result to the settings screen, the way the platform would
        // deliver it on return.
        shadowOf(settings).receiveResult(nameIntent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        assertEquals("Weekend plans", ((Button) settings.findViewById(R.id.nm_member_edit_groupname_button)).getText().toString());
        assertEquals("Weekend plans", serverRoom().getString("groupName"));
        assertEquals("Weekend plans", DBHelper.getInstance(app).getMessage(groupSeq).getGroupName());
        // A rename also sets this flag on the local record, besides changing the name.
        assertTrue(DBHelper.getInstance(app).getMessage(groupSeq).getIsUpdatedGroupNameFlag());
    }

    @Test
    public void job30_aRoomsNotificationsTurnedOffAndItsMembersListedAndOpened() throws Exception {
        ChatSettingActivity settings = settings();
        ListView members = settings.findViewById(R.id.nm_member_listview);
        // The member list fills asynchronously, so the test waits until both members are there.
        waitFor("the members", () -> members.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        // Member order is not fixed, so names are matched with containsAll and indexOf instead of
        // by position.
        for (int i = 0; i < 2; i++) {
            names.add(((BuddyData) members.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.containsAll(List.of("Jiwoo Lee", "Taeyang Choi")));
        members.getAdapter().getView(names.indexOf("Taeyang Choi"), null, members).performClick();
        Intent profile = shadowOf(settings).getNextStartedActivity();
        assertEquals("Taeyang Choi", profile.getStringExtra(IntentManager.BUDDY_INFO_NICKNAME));
        // The default of true means a missing friend extra would also fail this check.
        assertFalse(profile.getBooleanExtra(IntentManager.BUDDY_INFO_IS_FRIEND, true));

        ((Switch) settings.findViewById(R.id.nm_member_edit_push_button)).setChecked(false);
        // Turning the switch off first changes the local flag, which the test waits for before it
        // asks the server.
        waitFor("the push flag", () -> "N".equals(DBHelper.getInstance(app).getMessage(groupSeq).getGroupPushFlag()));

        assertEquals("N", serverRoom().getString("groupPushFlag"));
    }
}
