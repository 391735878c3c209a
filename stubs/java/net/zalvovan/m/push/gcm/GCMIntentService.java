/*
 * Stand-in for the maker SDK's GCMIntentService: the push service base. A push intent (action
 * com.google.android.c2dm.intent.RECEIVE, started by GCMBroadcastReceiver) is handed to onMessage; the subclass
 * shows the notification.
 */
package net.zalvovan.m.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import net.zalvovan.m.Session;

public class GCMIntentService extends IntentService {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Session.initialize(this);
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }

    /** A push message arrived; the subclass calls this first, then handles the extras. */
    protected void onMessage(Context context, Intent intent) {
    }
}
