/*
 * Stand-in for the maker's crash reporter: the breadcrumbs and the user name go to logcat; nothing is collected or
 * uploaded.
 */
package net.zalvovan.crash;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void leaveBreadcrumb(Context context, String breadcrumb) {
        Log.d(TAG, "breadcrumb: " + breadcrumb);
    }

    public static void setUsername(String username) {
        Log.d(TAG, "username: " + username);
    }
}
