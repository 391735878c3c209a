/*
 * Tells whether a package with the given name is installed by asking the package manager for its
 * application info. Null or empty names return false without a query.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckPackage {
    @SuppressWarnings("deprecation")
    public static boolean isInstalledApplication(Context context, String packageName)
        {
        boolean isInstalled = false;
        if (packageName == null || packageName.length() == 0)
            {
            return false;
            }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
            }

        return isInstalled;
        }
}
