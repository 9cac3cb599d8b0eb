package com.telvanex.webview.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.webview.entity.DaoMaster;

/**
 * 应用数据库（greenDAO）的打开帮助类
 */
public class JcDatabaseHelper extends DaoMaster.OpenHelper {

    public JcDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
