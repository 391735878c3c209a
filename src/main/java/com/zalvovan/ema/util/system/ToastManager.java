package com.zalvovan.ema.util.system;

import android.content.Context;

public class ToastManager {

    /**
     * Same as Utils.showErrorToast: a short toast on the UI thread.
     */
    public static void showErrorToast(Context context, String msg) {
        Utils.showErrorToast(context, msg);
    }
}
