/*
 * Helpers for the cn.com.obmenix.pstore package: one reports whether it is installed, the other
 * brings it forward.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

@Deprecated
public class Utils {
	
	/**
	 * Does nothing when the package has no launch intent; NEW_TASK is needed because the context
	 * may not be an activity.
	 */
	public static final void backToPstore(Context startContext) {
		String pkg = "cn.com.obmenix.pstore";
		Intent i = startContext.getPackageManager()
				.getLaunchIntentForPackage(pkg);
		if (i != null) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startContext.startActivity(i);
		}
	}
	
	/**
	 * A missing package is caught, printed to standard error and reported as false.
	 */
	public static boolean isPstoreInstalled(Context context) {
		PackageInfo i = null;
		try {
			i = context.getPackageManager().getPackageInfo("cn.com.obmenix.pstore", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		return i != null;
	}
}
