/*
 * Checks that NotificationCenter defers observer changes made during a delivery. The first
 * observer removes itself and registers late while the "a" post is running; late is not called for
 * that post, and the "b" post reaches late only. The center is a process-wide singleton, so
 * tearDown removes all observers to keep later tests from seeing these.
 */
package com.zalvovan.ema.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Observers that add or remove observers while a post runs take effect after it, not during it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final NotificationCenter center = NotificationCenter.getInstance();
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        center.removeAllObserver();
    }

    @Test
    public void addAndRemoveDuringBroadcastAreDeferred() {
        NotificationCenter.NotificationCenterDelegate late = (id, args) -> calls.add("late");
        NotificationCenter.NotificationCenterDelegate first = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                calls.add("first " + args[0]);
                // Removes itself from inside its own callback.
                center.removeObserver(this, id);
                center.addObserver(late, id);
            }
        };
        center.addObserver(first, NotificationCenter.BUDDY_UPDATED);

        center.postNotificationName(NotificationCenter.BUDDY_UPDATED, "a");
        // late, added during this post, is not called for it.
        assertEquals(List.of("first a"), calls);

        center.postNotificationName(NotificationCenter.BUDDY_UPDATED, "b");
        // first is gone by now, so only late runs, once.
        assertEquals(List.of("first a", "late"), calls);
    }
}
