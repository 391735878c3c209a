/*
 * Stand-in for the maker SDK's GCM push receiver (named in the manifest): a received push
 * (com.google.android.c2dm.intent.RECEIVE) starts the app's com.zalvovan.ema.push.GCMCustomIntentService with the
 * push's extras. Registration intents need nothing here: the stand-in has no push registration service.
 */
package net.zalvovan.m.push.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    private static final String PUSH_SERVICE = "com.zalvovan.ema.push.GCMCustomIntentService";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GCMIntentService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(GCMIntentService.ACTION_RECEIVE);
        service.setClassName(context.getPackageName(), PUSH_SERVICE);
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        context.startService(service);
    }
}
