/*
 * Turns download progress broadcasts into one updatable notification for an app being fetched.
 * Each broadcast carries progress, maximum, outcome, app name, package name and notification id;
 * package name and id together tag the notification, so later broadcasts for the same download
 * replace it in place. A successful finish becomes a dismissible entry that opens the saved APK
 * with the package installer, and the exit flag removes the entry and shows a failure toast.
 */
package com.fenvatia.android.bcr.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.scan.idcard.R;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * 下载更新apk的广播
	 */
	public static final String ACTION_DOWNLOAD = "com.fenvatia.android.bcr.UPGRADE_DOWNLOAD";

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.println("onReceive()---" + intent.getAction());

		boolean isExit = intent.getBooleanExtra("exit", false);
		int max = intent.getIntExtra("max", 1);
		int progress = intent.getIntExtra("progress", 0);
		String apkPath = intent.getStringExtra("apkPath");
		String appName = intent.getStringExtra("appName");
		String appID = intent.getStringExtra("packageName");
		int nID = intent.getIntExtra("id", 1001);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.icon, context
				.getString(com.telvanex.webview.R.string.bcr_download_ticker),
				System.currentTimeMillis());
		// Progress entries can't be swiped away; only the completed branch switches this to
		// auto-cancel.
		notify.flags = Notification.FLAG_NO_CLEAR;
		Intent intent2 = new Intent();

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.bcr_notification_download);
		rv.setTextViewText(R.id.notification_download_title, appName);

		// Completion needs both progress equal to max and the succeed extra, so a full bar without
		// success stays a progress entry.
		if (progress == max && intent.getBooleanExtra("succeed", false)) {
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setAction(Intent.ACTION_VIEW);
			Debug.println("apkPath = " + apkPath);
			intent2.setDataAndType(Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			rv.setViewVisibility(R.id.notification_download_progress_percent,
					View.GONE);
			rv.setViewVisibility(R.id.notification_download_progress,
					View.GONE);
			rv.setViewVisibility(R.id.notification_download_done, View.VISIBLE);
		} else {
			// Integer percentage: progress 37 of max 50 gives 3700 / 50 = 74%.
			rv.setTextViewText(R.id.notification_download_progress_percent,
					(progress * 100 / max) + "%");
			rv.setProgressBar(R.id.notification_download_progress, max,
					progress, false);
		}

		// CANCEL_CURRENT replaces any earlier pending intent for request code 0, so only the
		// latest broadcast's intent is kept; during progress intent2 is empty.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent2,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notify.setLatestEventInfo(context, "", "", pi);
		notify.contentView = rv;

		if (!isExit) {
			nm.notify(appID, nID, notify);
		} else {
			nm.cancel(appID, nID);
			Toast.makeText(
					context,
					appName
							+ "  "
							+ context
									.getString(com.telvanex.webview.R.string.bcr_download_failed),
					Toast.LENGTH_SHORT).show();
		}
	}
}
