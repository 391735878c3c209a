/*
 * Reports whether any installed activity can open the given URI string with a VIEW intent,
 * counting only activities that accept the default category.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class CheckIntent {
    public static boolean isAvailableIntent(Context context, String intentUrl) {
        Uri uri = Uri.parse(intentUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null or empty result means nothing would handle the URI.
        return list != null && list.size() > 0;
    }
}
