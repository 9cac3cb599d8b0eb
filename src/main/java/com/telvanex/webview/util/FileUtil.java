package com.telvanex.webview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写、打开、安装
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * 用能处理该类型的程序打开uri
     */
    public static Intent getReadFileIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    /**
     * 调用系统安装程序安装apk
     */
    public static void startInstallApk(Context context, File apk) {
        context.startActivity(getReadFileIntent(Uri.fromFile(apk), "application/vnd.android.package-archive"));
    }

    /**
     * 删除文件；目录连同其中内容一起删除
     */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "delete failed: " + file);
        }
    }

    /**
     * 读取文件内容，参数为路径或file://地址；读取失败返回null
     */
    public static byte[] readFile(String pathOrFileUri) {
        if (pathOrFileUri == null) {
            return null;
        }
        String path = pathOrFileUri.startsWith("file://") ? Uri.parse(pathOrFileUri).getPath() : pathOrFileUri;
        return getBytes(new File(path));
    }

    /**
     * 读取文件内容，读取失败返回null
     */
    public static byte[] getBytes(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "getBytes: " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "getBytes: " + e.getMessage());
                }
            }
        }
    }
}
