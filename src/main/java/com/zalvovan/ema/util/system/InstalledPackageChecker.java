/*
 * Reports whether an application with the given package name is installed, using a PackageManager
 * lookup.
 */
package com.zalvovan.ema.util.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstalledPackageChecker {

    public static boolean isInstalledApplication(Context context, String googlePackage) {
        boolean isInstall = false;

        if (googlePackage == null || googlePackage.length() == 0) return false;

        PackageManager pkgMgr = context.getPackageManager();

        try{
            // A successful lookup means installed and NameNotFoundException means not installed.
            pkgMgr.getApplicationInfo(googlePackage,PackageManager.GET_META_DATA);
            isInstall = true;
        }catch(PackageManager.NameNotFoundException e){
            isInstall = false;
        }

        return isInstall;
    }

}
