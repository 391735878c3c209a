/*
 * Stand-in for the maker SDK's LogTracking: getUUID gives a new unique id for each message the app writes
 * (Manager.writeNotificationEvent).
 */
package net.zalvovan.m.logtracking;

import java.util.UUID;

public class LogTracking {
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
