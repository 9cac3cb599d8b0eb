/*
 * Reads the signed-in user's record from the user-info content provider. getUserRawData and
 * getUser query with the selection "raw" and take the "raw" column of the first row; getUser turns
 * non-empty text into a User through User.newInstance. The deprecated path copies every column of
 * the first row into a map, from which getAccount and getIdcard pick single fields. Every public
 * call runs its own query.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.obmenix.models.User;
import cn.com.obmenix.provider.PstoreContract;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserInfo {
    /**
     * Returns null when there is no cursor or no row; the cursor is closed before returning either
     * way.
     */
    public static String getUserRawData(Context context) {
        Cursor cursor = context.getContentResolver().query(PstoreContract.UserInfo.CONTENT_URI,
                null, "raw", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String raw = cursor.getString(cursor.getColumnIndex("raw"));
                cursor.close();
                return raw;
            }
            cursor.close();
        }

        return null;
    }

    public static User getUser(Context context) {
        Cursor cursor = context.getContentResolver().query(PstoreContract.UserInfo.CONTENT_URI,
                null, "raw", null, null);
        User user = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String raw = cursor.getString(cursor.getColumnIndex("raw"));
                // The string is read before the cursor is closed; a null or empty raw value leaves
                // the result null instead of calling User.newInstance.
                cursor.close();
                if (!TextUtils.isEmpty(raw)) {
                    user = User.newInstance(raw);
                }
            } else {
                cursor.close();
            }
        }
        return user;
    }

    @Deprecated
    private static Map<String, String> query(Context context) {
        Cursor cursor = context.getContentResolver().query(PstoreContract.UserInfo.CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<String, String> info = new LinkedHashMap<>();
                String[] columnNames = cursor.getColumnNames();
                for (String columnName : columnNames) {
                    info.put(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
                }
                cursor.close();
                return info;
            }
            cursor.close();
        }
        return null;
    }

    @Deprecated
    public static Map<String, String> getUserInfo(Context context) {
        return query(context);
    }

    @Deprecated
    public static String getAccount(Context context) {
        // Null when there is no row, and also null when no "account" column was returned, since
        // Map.get gives null for an absent key.
        Map<String, String> userInfo = getUserInfo(context);
        if (userInfo != null) {
            return userInfo.get("account");
        } else {
            return null;
        }
    }

    @Deprecated
    public static String getIdcard(Context context) {
        // Same lookup as getAccount, reading the "idcard" column from a fresh query.
        Map<String, String> userInfo = getUserInfo(context);
        if (userInfo != null) {
            return userInfo.get("idcard");
        } else {
            return null;
        }
    }
}
