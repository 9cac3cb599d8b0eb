/*
 * Downloads an APK into the cache directory and checks it against an expected CRC32.
 * doInBackground expects four strings: app name, package name, a numeric id and the checksum in
 * decimal. Progress and outcome reach receivers as extras on one reused broadcast intent: progress
 * and max while downloading, then succeed or exit. A size or checksum mismatch deletes the file.
 * An exception also deletes the file and sets the package's LimitCfg status to -1.
 */
package com.fenvatia.android.bcr.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.LimitCfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * 下载Apk
 */
public class DownloadTask extends AsyncTask<String, Void, String> {

    private Context mContext;

    public DownloadTask(Context c) {
        this.mContext = c;
    }

    @Override
    protected String doInBackground(String... params) {
        String appName = params[0];
        String packageName = params[1];
        int type = Integer.valueOf(params[2]);
        String crc32 = params[3];
        // The file is named after the package, so a new download of the same package overwrites
        // the earlier file.
        File file = new File(mContext.getCacheDir(), packageName + ".apk");
        String downloadUrl = mContext.getString(com.telvanex.webview.R.string.bcr_download_server)
                + "/resources/3d_resources/" + packageName + ".apk";

        // The same intent object is broadcast every time, so extras accumulate: later broadcasts
        // still carry apkPath, max and the last progress value.
        Intent intent = new Intent();
        intent.setAction("com.fenvatia.android.bcr.UPGRADE_DOWNLOAD");
        intent.putExtra("apkPath", file.getPath());
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", packageName);
        intent.putExtra("id", type);
        // The first broadcast carries only the identifying extras and is sent before any
        // connection is opened.
        mContext.sendBroadcast(intent);
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(7000);
            conn.setReadTimeout(10000);

            // When the header is absent, apkSize stays 1, receivers get a max of 1, and the size
            // check below is skipped.
            String contentLength = conn.getHeaderField("content-Length");
            int apkSize = 1;
            if (contentLength != null && contentLength.length() != 0)
                apkSize = Integer.valueOf(contentLength);
            Debug.println("apkSize = " + apkSize);
            intent.putExtra("max", apkSize);
            InputStream is = null;
            FileOutputStream fos = null;
            int len = 0;
            try {
                is = conn.getInputStream();
                Debug.println("respondCode = " + conn.getResponseCode());
                fos = new FileOutputStream(file);
                // Uses a 10240-byte buffer. A broadcast goes out after every read with the running
                // total: reads of 10240 and 3000 bytes send progress 10240, then 13240.
                byte[] buf = new byte[10240];
                int readLen = 0;
                while (-1 != (readLen = is.read(buf))) {
                    fos.write(buf, 0, readLen);
                    len = len + readLen;
                    Debug.println("progress = " + len);
                    intent.putExtra("progress", len);
                    mContext.sendBroadcast(intent);
                }
            } finally {
                // Nested finally blocks still close fos and drop the connection if closing the
                // input stream throws.
                try {
                    if (is != null) is.close();
                } finally {
                    try {
                        if (fos != null) fos.close();
                    } finally {
                        conn.disconnect();
                    }
                }
            }
            // This check runs only when Content-Length was given. Any total other than the
            // announced size counts as a failed download.
            if (contentLength != null && contentLength.length() != 0 && len != apkSize) {
                intent.putExtra("exit", true);
                mContext.sendBroadcast(intent);
                if (file != null && file.exists()) file.delete();
            } else {
                // The expected checksum is parsed as a decimal long. A computed checksum of -1,
                // meaning reading failed, can never match, since checkFile also rejects negative
                // expected values.
                boolean match = checkFile(file, Long.parseLong(crc32));
                if (match) {
                    intent.putExtra("succeed", true);
                    mContext.sendBroadcast(intent);

                    // A status of 1 is left as it is. Any other value becomes 2 after a verified
                    // download.
                    if (LimitCfg.getAppStatus(mContext, packageName) != 1)
                        LimitCfg.setAppStatus(mContext, packageName, 2);
                    // Mode 604 gives the owner read and write, the group nothing and others read.
                    // waitFor blocks until chmod ends, and its exit code is not checked.
                    Process process = Runtime.getRuntime().exec("chmod 604 " + file.getPath());
                    process.waitFor();
                } else {
                    intent.putExtra("exit", true);
                    mContext.sendBroadcast(intent);
                    if (file != null && file.exists()) file.delete();
                }
            }

        } catch (MalformedURLException e1) {
            // Each failure path broadcasts exit, removes the partial file and sets the status to
            // -1.
            Debug.e("upgrade", e1);
            intent.putExtra("exit", true);
            mContext.sendBroadcast(intent);
            if (file != null && file.exists()) file.delete();
            // 下载失败 将状态置为 -1
            LimitCfg.setAppStatus(mContext, packageName, -1);
        } catch (IOException e) {
            Debug.e("upgrade", e);
            intent.putExtra("exit", true);
            mContext.sendBroadcast(intent);
            if (file != null && file.exists()) file.delete();
            // 下载失败 将状态置为 -1
            LimitCfg.setAppStatus(mContext, packageName, -1);
        } catch (InterruptedException e) {
            Debug.e("upgrade", e);
            intent.putExtra("exit", true);
            mContext.sendBroadcast(intent);
            if (file != null && file.exists()) file.delete();
            // 下载失败 将状态置为 -1
            LimitCfg.setAppStatus(mContext, packageName, -1);
        }
        return null;
    }

    /**
     * 校验下载的 软件包 是否一致
     */
    private boolean checkFile(File f, long crc) {
        boolean result = false;
        // A null or missing file, or a negative expected value, fails without reading anything.
        if (f != null && crc >= 0 && f.exists()) {
            long crc32Num = getCrc32Num(f);
            if (crc32Num == crc) {
                result = true;
            }
        }

        return result;
    }

    // 取得 crc32
    private long getCrc32Num(File file) {
        CheckedInputStream inStream = null;
        // The result stays -1 when the file cannot be opened or read. A CRC32 value as a long is
        // never negative, so -1 cannot equal a real checksum.
        long result = -1;
        try {
            inStream = new CheckedInputStream(new FileInputStream(file), new CRC32());
            byte[] inByte = new byte[1024];
            try {
                // The loop body is empty because CheckedInputStream updates the CRC with every
                // byte read, so reading to the end is enough.
                while (inStream.read(inByte) > 0) {
                }
                result = inStream.getChecksum().getValue();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    };
}
