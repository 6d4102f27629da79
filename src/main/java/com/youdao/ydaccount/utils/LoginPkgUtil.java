/*
 * Asks the package manager whether a package is installed and which version name it reports. Both
 * queries pass flag 0 and treat a failed lookup as absence.
 */
package com.youdao.ydaccount.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * desc 获取包和版本等信息
 */

public class LoginPkgUtil {

    /**
     * A missing package is caught and yields false, so the boxed result is never null.
     */
    public static Boolean isInstalled(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Returns null when the package is missing, any exception occurs, or the package declares no
     * version name.
     */
    public static String getPkgVersionName(Context context, String pkgName) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return version;
    }
}
