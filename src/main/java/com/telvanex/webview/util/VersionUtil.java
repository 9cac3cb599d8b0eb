package com.telvanex.webview.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用版本
 */
public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VersionUtil", e.getMessage());
            return null;
        }
    }
}
