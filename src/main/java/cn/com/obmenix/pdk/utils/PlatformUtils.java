/*
 * Helpers for reaching the platform app whose package name is hard-coded below: launch it, check
 * that it is installed, read its login flag through its content provider, open its authorization
 * screen, or open an app market details page. All methods are static and keep no state. Each takes
 * the caller's Context. The launch methods add FLAG_ACTIVITY_NEW_TASK so they also work from a
 * non-activity Context.
 */
package cn.com.obmenix.pdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import cn.com.obmenix.provider.PstoreContract;

/**
 * PSTORE的一些基本操作
 */
public class PlatformUtils {
	private PlatformUtils() {}

	/**
	 * 切换至PSTORE应用程序
	 */
	public static void switchToPlatform(Context context) {
		// This returns null when the package is not installed or has no launcher activity, and the
		// method then does nothing.
		Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("cn.com.obmenix.pstore");
		if (null != mIntent) {
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
		}
	}
	
	/**
	 * 判断PSTORE应用程序是否安装
	 */
	public static boolean isInstalled(Context context) {
		PackageInfo mPackageInfo = null;
		
		try {
			mPackageInfo = context.getPackageManager().getPackageInfo("cn.com.obmenix.pstore", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		
		// A missing package raises NameNotFoundException and leaves mPackageInfo null, so the
		// caller gets false instead of an exception.
		return null != mPackageInfo;
	}

	public static boolean isLogin(Context context) {
		Cursor cursor = context.getContentResolver().query(PstoreContract.CONTENT_URI, null, null, null, null);
		// Only the first row of the root path is read; a null or empty cursor yields false.
		if (null != cursor && cursor.moveToFirst()) {
			String isLogged = cursor.getString(cursor
					.getColumnIndex(PstoreContract.BaseFields.FIELD_IS_PSTORE_LOGGED));
			cursor.close();
			// Boolean.valueOf returns true only for the text "true" in any letter case, so "TRUE"
			// maps to true while "1", "yes" or null map to false.
			return Boolean.valueOf(isLogged);
		}
		if (null != cursor) {
			cursor.close();
		}
		return false;
	}

	/**
	 * 切换至PSTORE授权界面
	 */
	public static void launchPlatform(Context context) {
		final Intent mIntent = context.getPackageManager().getLaunchIntentForPackage("cn.com.obmenix.pstore");
		if (null == mIntent) {
			Toast.makeText(context, "未安装应用<cn.com.obmenix.pstore>.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These extras ask the launched app for its authorization flow and name the calling
		// package.
		mIntent.putExtra("isOAuth2Authorize", true);
		mIntent.putExtra("pkg", context.getPackageName());

		try {
			context.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * 跳转到当前程序在应用市场的详细页面。
     */
    public static void jumpToAppDetails(Context context) {
    	jumpToAppDetails(context, context.getPackageName());
    }

    /**
     * 跳转到指定程序在应用市场的详细页面。
     * 
     * @param packageName 应用包名
     */
    public static void jumpToAppDetails(Context context, String packageName) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	 
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	intent.setData(Uri.parse("market://details?id=" + packageName)); 
    	
		try {
			context.startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
}
