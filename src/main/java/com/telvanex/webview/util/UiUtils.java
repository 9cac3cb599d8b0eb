package com.telvanex.webview.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class UiUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDidalog(Context context, String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", null).create().show();
    }
}
