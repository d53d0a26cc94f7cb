package com.yf.qinkeshi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's versionCode and versionName, compared with the server's latest APK and
 * sent as the client version.
 */
public class VersionCode {

    /**
     * The versionCode, or 0 when the package cannot be read.
     */
    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The versionName, or "" when the package cannot be read.
     */
    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
