/*
 * Listens for package install and removal broadcasts; for a newly added package that LimitCfg
 * reports as done, it records status 1 and raises the download count, while removals are only
 * logged.
 */
package com.fenvatia.android.bcr.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;

/**
 * <pre>
 * 系统广播监听：
 * <li>应用安装操作</li>
 * <li>应用卸载操作</li>
 * 
 * 增加下载次数
 */
public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.e("-------------------------" + intent.getAction());

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 去掉 "package:" 前缀
			String packName = intent.getDataString().substring(8);
			Debug.e("------android.intent.action.PACKAGE_ADDED------"
					+ packName);
			// Packages for which isAppDone returns false are only logged, leaving their status and
			// the count unchanged.
			if (LimitCfg.isAppDone(context, packName)) {
				LimitCfg.setAppStatus(context, packName, 1);
				LimitCfg.addDownloadCount(context);
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			Debug.e("******android.intent.action.PACKAGE_REMOVED******");
		}
	}
}
