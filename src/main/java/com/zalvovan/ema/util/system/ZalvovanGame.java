package com.zalvovan.ema.util.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.ema.data.model.Game;

public class ZalvovanGame {
    public static void Start(Activity activity, Game zalvovanGameData) {
        String googlePackage = zalvovanGameData.getGooglePackage();

        boolean isInstalledGooglePackage = CheckPackage.isInstalledApplication(activity.getApplicationContext(), googlePackage);
        boolean isStart = false;

        if (isInstalledGooglePackage) {
            isStart = true;
            Intent intent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(googlePackage);
            activity.startActivity(intent);
        }

        // If neither check passes, nothing happens and the caller is not told.
        if (!isStart) {
            if (!TextUtils.isEmpty(googlePackage)) {
                boolean isAvailableIntent = CheckIntent.isAvailableIntent(activity.getApplicationContext(), "market://details?id="+ googlePackage);
                if (isAvailableIntent) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + googlePackage));
                    activity.startActivity(intent);
                }
            }
        }

    }



}
