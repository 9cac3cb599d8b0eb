package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Text report of the device and the app for the feedback and log upload.
 */
public class LogCollector {

	public static String getReportLog(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("package: ").append(context.getPackageName()).append('\n');
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			sb.append("version: ").append(pi.versionName).append(" (").append(pi.versionCode)
					.append(")\n");
		} catch (PackageManager.NameNotFoundException e) {
		}
		sb.append("model: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
		sb.append("android: ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT)
				.append(")\n");
		sb.append("log: ").append(new CMDExecutor().run("/", "logcat", "-d", "-t", "200")).append('\n');
		return sb.toString();
	}
}
