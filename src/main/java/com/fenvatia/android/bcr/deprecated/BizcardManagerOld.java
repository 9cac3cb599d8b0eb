/*
 * Reads business cards from an existing SQLite database, "bcr.db", through SQLiteOpenHelper, in ID
 * order. Each row becomes a Bizcard, and a JPEG copy of its icon is attached when the icon can be
 * decoded. onCreate and onUpgrade do nothing, so the helper only reads a table that is already
 * there. getBizcardList and loadBizcards share the per-row logic: the first works on a database
 * the caller opened and leaves it open, while the second opens its own readable database and
 * closes the helper afterwards.
 */
package com.fenvatia.android.bcr.deprecated;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 旧版名片数据库的读取操作
 * 
 * 
 */
public class BizcardManagerOld extends SQLiteOpenHelper {

    /**
     * This shared instance is built with the Context from the first get call; later calls return
     * it unchanged, whatever Context they pass.
     */
    private static BizcardManagerOld mDBHandler;

    public static final String DB_NAME = "bcr.db";
    private static final int DB_VERSION = 1000020004;
    public static final String TB_BIZCARD = "bizcard"; // 个人名片表

    /**
     * String.split treats this as a regular expression, but five plain spaces simply match five
     * literal spaces.
     */
    private static String splitChar = "     ";

    /**
     * loadBizcards sets this each time it opens the database.
     */
    private SQLiteDatabase rdb;

    public BizcardManagerOld(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * 生成Bizcard
     * 
     * @param cursor
     * @return
     */
    private static Bizcard cursor2bizcard(Cursor cursor) {
        new Bizcard();
        return null;
    }

    /**
     * 获取名片数据库操作类实例
     * 
     * @return 名片数据库操作类实例
     */
    public static BizcardManagerOld get(Context context) {

        if (mDBHandler == null) {
            mDBHandler = new BizcardManagerOld(context);
        }

        return mDBHandler;
    }

    /**
     * 获取名片列表
     * 
     * @param db
     * @return
     */
    public static BizcardList getBizcardList(SQLiteDatabase db) {
        BizcardList bizcards = new BizcardList();
        Cursor cur = db.query(TB_BIZCARD, null, null, null, null, null,
                "ID ASC");
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cur.moveToFirst();
        Bizcard bizcard;
        while (!cur.isAfterLast()) {
            // Rows for which cursor2bizcard gives null are left out of the list.
            bizcard = cursor2bizcard(cur);
            if (bizcard != null) {

                // An icon is loaded only when imagePath is non-empty and the icon file decodes. It
                // is re-encoded as JPEG at quality 50 into bizcard.icon.
                if (bizcard.imagePath != null && !"".equals(bizcard.imagePath)) {
                    String iconPath = App.getIconPathByPath(bizcard.imagePath);
                    File iconFile = new File(iconPath);

                    // A missing icon file, or one that BitmapFactory cannot decode, gives a null
                    // bitmap and leaves bizcard.icon unset.
                    Bitmap bitmap = iconFile.exists() ? BitmapFactory.decodeFile(iconPath) : null;
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        bizcard.icon = baos.toByteArray();
                        try {
                            baos.flush();
                            baos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                bizcards.add(bizcard);
            }
            cur.moveToNext();
        }
        cur.close();
        return bizcards;
    }

    /**
     * For example, "a     b" splits into two parts and is padded with nulls to ["a", "b", null,
     * null, null]; null input returns null.
     */
    public static String[] splitString(String str) {
        String[] result = null;

        if (str != null) {
            String[] emails = str.split(splitChar);
            int diff = 5 - emails.length;
            if (diff > 0) {
                result = new String[5];
                System.arraycopy(emails, 0, result, 0, emails.length);
                String[] temp = new String[diff];
                System.arraycopy(temp, 0, result, emails.length, temp.length);
            } else {
                // With five or more parts, the split result is returned as is, so its length can
                // exceed 5.
                result = emails;
            }

        }
        return result;
    }

    /**
     * No table is created here; reads rely on the bizcard table already existing in bcr.db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public BizcardList loadBizcards() {
        // The opened database is kept in rdb, and its cursor is read before the helper is closed
        // below.
        rdb = this.getReadableDatabase();
        BizcardList bizcards = new BizcardList();
        Cursor cur = rdb.query(TB_BIZCARD, null, null, null, null, null,
                "ID ASC");
        cur.moveToFirst();
        Bizcard bizcard;
        while (!cur.isAfterLast()) {
            bizcard = cursor2bizcard(cur);
            if (bizcard != null) {

                if (bizcard.imagePath != null && !"".equals(bizcard.imagePath)) {
                    String iconPath = App.getIconPathByPath(bizcard.imagePath);
                    File iconFile = new File(iconPath);

                    Bitmap bitmap = iconFile.exists() ? BitmapFactory.decodeFile(iconPath) : null;
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        bizcard.icon = baos.toByteArray();
                        try {
                            baos.flush();
                            baos.close();
                        } catch (IOException e) {
                        }
                    }
                }
                bizcards.add(bizcard);
            }
            cur.moveToNext();
        }
        cur.close();
        // Closing the helper closes the database opened above, so the next call opens it again.
        this.close();
        return bizcards;
    }

}
