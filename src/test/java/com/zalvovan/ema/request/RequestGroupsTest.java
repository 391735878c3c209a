/*
 * Checks the Messages list that Request.getGroups builds, after rooms are made, renamed or written
 * to on the rule's talk server. listedRoom snapshots a MESSAGE_UPDATED counter, fires getGroups,
 * waits for a newer update and picks the room by groupSeq from EmaDataManager. Manager and Network
 * callbacks become CompletableFutures read with a ten-second limit. One test first seeds official
 * notices through getAllBuddy. Another reads a room straight from Network.getGroup and parses it
 * with GroupExtend.
 */
package com.zalvovan.ema.request;

import static com.zalvovan.ema.StandInServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvovan.ema.Screens;
import com.zalvovan.ema.StandInServerRule;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.GroupExtend;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.network.Network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Messages tab lists the rooms the talk server has for me, as they are named there. */
@RunWith(RobolectricTestRunner.class)
public class RequestGroupsTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger messageListUpdates = new AtomicInteger();
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> messageListUpdates.incrementAndGet();

    @Before
    public void signIn() throws Exception {
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.MESSAGE_UPDATED);
        Screens.signIn(app);
    }

    private static long addGroup(String cn, String name) throws Exception {
        CompletableFuture<Long> made = new CompletableFuture<>();
        // Gives the new groupSeq on rc 0 and -1 otherwise; a -1 matches no listed room, so
        // listedRoom returns null and the test fails on it.
        Manager.addGroup(cn, "N", name, (rc, groupSeq, description) -> made.complete(rc == 0 ? groupSeq : -1));
        return made.get(10, TimeUnit.SECONDS);
    }

    /** The room of the Messages list after Request.getGroups has set it, or null. */
    private Message listedRoom(long groupSeq) throws InterruptedException {
        // Baseline taken before the request, so an update from sign-in or an earlier fetch cannot
        // end the wait.
        int before = messageListUpdates.get();
        Request.getGroups(app);
        waitFor("the message list", () -> messageListUpdates.get() > before);
        for (Message message : EmaDataManager.getInstance().getMessageList()) {
            if (message.getGroupSeq() == groupSeq) {
                return message;
            }
        }
        // Returns null when no room has that groupSeq; callers dereference the result, so a
        // missing room fails as a NullPointerException.
        return null;
    }

    @Test
    public void getGroupsListsARoomMadeWithAddGroup() throws Exception {
        long groupSeq = addGroup("CN1004", "Taeyang Choi");

        Message room = listedRoom(groupSeq);
        assertEquals("Taeyang Choi", room.getGroupName());
        // A room made with one other cn counts two joined members.
        assertEquals(2, room.getJoinCount());
        // The name came from addGroup, not from a rename, so the flag stays false.
        assertFalse(room.getIsUpdatedGroupNameFlag());
    }

    @Test
    public void setGroupNameRenamesTheListedRoom() throws Exception {
        long groupSeq = addGroup("CN1002", "Jiwoo Lee");
        CompletableFuture<Integer> renamed = new CompletableFuture<>();
        // Network answers with its own codes, so success is Network.SUCCESS rather than 0.
        Network.setGroupName(groupSeq, "Lunch", (code, data) -> renamed.complete(code));
        assertEquals(Network.SUCCESS, (int) renamed.get(10, TimeUnit.SECONDS));

        Message room = listedRoom(groupSeq);
        assertEquals("Lunch", room.getGroupName());
        // After setGroupName the listed room carries the new name and has its rename flag set.
        assertTrue(room.getIsUpdatedGroupNameFlag());
    }

    @Test
    public void theLastPublishedNoticeOfAnOfficialBuddyIsListedWithTheRooms() throws Exception {
        // Emptied first, so the wait below ends only on notices stored by this getAllBuddy.
        DBHelper.getInstance(app).deleteAllLastNotices();
        Request.getAllBuddy(app);
        waitFor("the last notices", () -> !DBHelper.getInstance(app).getAllLastOfficialNotices().isEmpty());

        // The notice is looked up under the groupSeq "g1".hashCode(), an int widened to long.
        Message notice = listedRoom("g1".hashCode());
        // Not the notice that opens in 2099.
        assertTrue(notice.getContent().contains("Opening week gift"));
        // The creation date is the published notice's own timestamp, kept as a string.
        assertEquals("2016-02-02T10:00:00.000Z", notice.getCreationDate());
    }

    @Test
    public void getGroupGivesTheRoomWithItsLastTalkAndSender() throws Exception {
        long groupSeq = addGroup("CN1003", "Hana Park");
        CompletableFuture<Integer> written = new CompletableFuture<>();
        // Writes a talk into the room; rc 0 means the server accepted it.
        Manager.writeNotificationEvent(groupSeq, "uuid-1", "N", "See you at 3", "1", (rc, talk) -> written.complete(rc));
        assertEquals(0, (int) written.get(10, TimeUnit.SECONDS));

        CompletableFuture<String> got = new CompletableFuture<>();
        // got holds the raw JSON reply, or null when the code is not SUCCESS.
        Network.getGroup(groupSeq, (code, data) -> got.complete(code == Network.SUCCESS ? data : null));
        GroupExtend group = new GroupExtend();
        // LoadJSON takes one room's JSON text and returns true when parsing worked; the room is
        // the first entry of the groups array.
        assertTrue(group.LoadJSON(new JSONObject(got.get(10, TimeUnit.SECONDS)).getJSONArray("groups").getJSONObject(0).toString()));

        // senderCn comes Base62-encoded in this reply and GroupExtend decodes it.
        assertEquals("CN1001", group.senderCn);
        assertEquals("See you at 3", group.content);
        // joinCnList holds both members of the two-person room.
        assertEquals(2, group.joinCnList.size());
    }
}
