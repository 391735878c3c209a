package com.zalvovan.ema.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateChecker {

    /**
     * True when the active network is connected. No context or no network gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (cm == null) ? null : cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }
}
