/*
 * Keeps one process-wide screen wake lock in a static field. Either wakeLock overload creates and
 * acquires it only while the field is empty, and releaseWakeLock clears it, so a second acquire
 * before a release does nothing.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;
import android.os.PowerManager;

public class AlarmWakeLock {

    private static final String TAG = "AlarmWakeLock";
    private static PowerManager.WakeLock wakeLock = null;

    public static void wakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // These flags light the screen at full brightness when acquired, and keep it on
            // briefly after release.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);
            wakeLock.acquire();
        }
    }

    public static void wakeLock(Context context, long timeout) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);
            // The lock frees itself after the timeout in milliseconds, but the field stays set
            // until releaseWakeLock runs, so later calls do nothing until then.
            wakeLock.acquire(timeout);
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null) {
            // a timed lock may already have expired
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
    }
}
