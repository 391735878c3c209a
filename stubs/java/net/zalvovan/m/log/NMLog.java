/*
 * Stand-in for the maker SDK's NMLog: only the tracking id of this installation, which the app appends to the
 * withdrawal page URL. A random id kept for the life of the process.
 */
package net.zalvovan.m.log;

import java.util.UUID;

public class NMLog {
    private static final String TRACKING_ID = UUID.randomUUID().toString().replace("-", "");

    public static String getTrackingId() {
        return TRACKING_ID;
    }
}
