/*
 * Checks the buddy list that Request.getAllBuddy builds from the rule's community server, both in
 * EmaDataManager's memory and in DBHelper's stored rows. Each check fires the request, waits for a
 * BUDDY_UPDATED notification counted by an observer registered before sign-in, then reads the
 * list. Adding and blocking go straight to the server through Manager callbacks, which are bridged
 * into CompletableFutures read with a ten-second limit. A fresh fetch afterwards shows whether the
 * list followed those changes.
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
import com.zalvovan.ema.data.model.Buddy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.m.community.data.profile.ProfileList;
import net.zalvovan.m.platform.manager.Manager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buddy tab's list comes from the community server, and adding or blocking there changes it. */
@RunWith(RobolectricTestRunner.class)
public class RequestAllBuddyTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger buddyListUpdates = new AtomicInteger();
    /**
     * Counts every BUDDY_UPDATED delivery; the count only grows, so callers compare it with a
     * value read beforehand.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> buddyListUpdates.incrementAndGet();

    @Before
    public void signIn() throws Exception {
        // Registered before Screens.signIn so the counter is live from the very first request on.
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.BUDDY_UPDATED);
        Screens.signIn(app);
    }

    /** The cns of the buddy list after Request.getAllBuddy has set it. */
    private List<String> listedBuddies() throws InterruptedException {
        // Read before the request, so only an update that follows this call can end the wait, not
        // one left over from sign-in or an earlier fetch.
        int before = buddyListUpdates.get();
        Request.getAllBuddy(app);
        waitFor("the buddy list", () -> buddyListUpdates.get() > before);
        List<String> cns = new ArrayList<>();
        for (Buddy buddy : EmaDataManager.getInstance().getBuddyList()) {
            cns.add(buddy.getCn());
        }
        return cns;
    }

    /**
     * Resolves one e-mail id to profiles; a non-zero rc yields null, and a callback that never
     * comes makes get throw TimeoutException after ten seconds.
     */
    private static ProfileList searchByEmailId(String emailId) throws Exception {
        CompletableFuture<ProfileList> found = new CompletableFuture<>();
        Manager.getProfileListByUserIds(List.of(emailId), (rc, list) -> found.complete(rc == 0 ? list : null));
        return found.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getAllBuddyKeepsTheServersBuddiesInMemoryAndInTheDb() throws Exception {
        List<String> listed = listedBuddies();

        // containsAll ignores order and any further entries the server adds.
        assertTrue(listed.containsAll(List.of("CN1002", "CN1003", "g1")));
        // The hidden buddy (CN1006) and the blocked user (CN1005) are not listed.
        assertFalse(listed.contains("CN1006"));
        assertFalse(listed.contains("CN1005"));
        // The nickname is read back from the DB row, showing the fetch was stored and not only
        // kept in memory.
        assertEquals("Jiwoo Lee", DBHelper.getInstance(app).getBuddy("CN1002").getNickName());
        // Blocked users go to a separate table, whose first row must be the blocked cn.
        assertEquals("CN1005", DBHelper.getInstance(app).getBlockBuddyList().get(0).getCn());
    }

    @Test
    public void aBuddyAddedByEmailIdIsListedUntilBlocked() throws Exception {
        ProfileList found = searchByEmailId("taeyang.choi@example.com");
        String cn = found.infos.get(0).cn;
        // Checked before adding, so the later contains proves that addBuddy put the cn on the
        // list.
        assertFalse(listedBuddies().contains(cn));

        CompletableFuture<Integer> added = new CompletableFuture<>();
        Manager.addBuddy(List.of(cn), (rc, buddySeq) -> added.complete(rc));
        // rc 0 is success; the cast unboxes the Integer so assertEquals compares ints.
        assertEquals(0, (int) added.get(10, TimeUnit.SECONDS));
        assertTrue(listedBuddies().contains(cn));

        CompletableFuture<Integer> blocked = new CompletableFuture<>();
        Manager.addBlockBuddy(List.of(cn), (rc, seq) -> blocked.complete(rc));
        assertEquals(0, (int) blocked.get(10, TimeUnit.SECONDS));
        // Blocking a buddy who was just added takes them off the fetched list again.
        assertFalse(listedBuddies().contains(cn));
    }

    @Test
    public void anUnknownEmailIdFindsNobody() throws Exception {
        // An unknown id still gives rc 0 with an empty infos list; a null result here would throw
        // instead.
        assertTrue(searchByEmailId("nobody@example.com").infos.isEmpty());
    }
}
