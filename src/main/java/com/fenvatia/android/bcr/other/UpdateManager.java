/*
 * Decides whether a newer build of the running app is published online by comparing its installed
 * versionCode with a number fetched over HTTP. checkUpdate reads the local versionCode through
 * PackageManager, then has getOnlineVersion download a comma-separated list of package names and
 * version codes and return the value paired with this package. Lookup, network or parsing failures
 * end in false, not an exception.
 */
package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	/**
	 * 检查更新
	 */
	public static boolean checkUpdate(Context context) {
		final String pkgName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(pkgName, 0);
			// A null from getOnlineVersion makes parseInt throw NumberFormatException, so an
			// unreachable server or an unlisted package yields false; for example, online 12
			// against installed 11 returns true.
			if ((Integer.parseInt(getOnlineVersion(pkgName)) > pi.versionCode)) {
				return true;
			}
		} catch (NameNotFoundException e) {
			//
		} catch (NumberFormatException e) {
			//
		}
		return false;
	}
	/**
	 * 获取在线最新版本
	 * 
	 * @param pkgName
	 *            包名
	 * @return 版本号
	 */
	private static String getOnlineVersion(String pkgName) {
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedReader br = null;
		String line = null;
		String content = "";
		String[] contentArray = null;
		try {
			URL url = new URL("http://www.update-server.example/publicfiles/versionCode.txt");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000);
			if (conn.getResponseCode() < 400) {
				is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
				while ((line = br.readLine()) != null) {
					content += line;
				}
				if (content.length() > 0) {
					// 内容格式: 包名,版本号,包名,版本号...
					contentArray = content.split(",");
					// Stops one short of the end so contentArray[i + 1] stays in range; a name in
					// the last slot has no version after it and is ignored.
					for (int i = 0; i < contentArray.length - 1; i++) {
						if (contentArray[i].equals(pkgName)) {
							return contentArray[i + 1];
						}
					}
				}
			}
		} catch (IOException e) {
			//
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				//
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
