package com.zalvovan.ema.util.system;

import android.content.Intent;
import android.os.Bundle;

/**
 * Logging facade over android.util.Log. print(msg) uses a fixed tag; null messages are logged as
 * "null". Safe to call from any thread.
 */
public class Log {
    private static final String TAG = "EMA";

    public static void print(String msg) {
        print(TAG, msg);
    }

    public static void print(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void printIntentData(Intent intent) {
        printIntentData(TAG, intent);
    }

    /**
     * Logs the action, the data and every extra as key=value.
     */
    public static void printIntentData(String tag, Intent intent) {
        if (intent == null) {
            print(tag, "intent is null");
            return;
        }
        print(tag, "action : " + intent.getAction() + " / data : " + intent.getDataString());
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        for (String key : extras.keySet()) {
            print(tag, key + "=" + extras.get(key));
        }
    }
}
