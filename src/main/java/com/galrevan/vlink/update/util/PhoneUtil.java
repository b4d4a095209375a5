/*
 * Reads this app's versionName from the package manager.
 */
package com.galrevan.vlink.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PhoneUtil {
    /**
     * 本应用的版本名
     */
    public static String getSelfVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
