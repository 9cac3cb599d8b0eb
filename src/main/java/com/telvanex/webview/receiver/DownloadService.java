package com.telvanex.webview.receiver;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.telvanex.webview.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 用系统DownloadManager下载附件，下载完成（ACTION_DOWNLOAD_COMPLETE）后打开文件
 */
public class DownloadService extends BroadcastReceiver {
    private static final String TAG = "DownloadService";
    private final Context context;
    private final DownloadManager downloadManager;
    private final Set<Long> downloadIds = new HashSet<Long>();

    public DownloadService(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * 下载url到外部文件目录Download/fileName，带上webview中该地址的cookie
     */
    public void download(String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        synchronized (downloadIds) {
            downloadIds.add(downloadManager.enqueue(request));
        }
        Toast.makeText(context, "开始下载：" + fileName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        synchronized (downloadIds) {
            if (!downloadIds.remove(id)) {
                return;
            }
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri fileUri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            try {
                context.startActivity(FileUtil.getReadFileIntent(fileUri, mimeType));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no viewer for " + fileUri + " " + mimeType);
                Toast.makeText(context, "找不到可以打开该文件的程序", Toast.LENGTH_SHORT).show();
            }
        } finally {
            cursor.close();
        }
    }
}
