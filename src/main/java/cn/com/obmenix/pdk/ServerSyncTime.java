/*
 * Reads the server sync time from the first row of a content provider and exposes it as a
 * millisecond value or as formatted text. getTime copies the two columns into a map keyed by the
 * same names, and getTimeMillis and getTimeFormat each run their own fresh query through it.
 */
package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.obmenix.provider.PstoreContract;

import java.util.HashMap;
import java.util.Map;

public class ServerSyncTime {
    public static final String KEY_TIME_MILLIS = "time_millis";
    public static final String KEY_TIME_FORMAT = "time_fromat";

    /**
     * Returns null when the provider gives no cursor or an empty one; the cursor is closed on both
     * the found and the empty path.
     */
    public static Map<String, String> getTime(Context context) {
        Cursor cursor = context.getContentResolver()
                .query(PstoreContract.ServerSyncTime.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Map<String, String> map = new HashMap<>();
                String timeMillis = cursor.getString(cursor.getColumnIndex(KEY_TIME_MILLIS));
                String timeFormat = cursor.getString(cursor.getColumnIndex(KEY_TIME_FORMAT));
                map.put(KEY_TIME_MILLIS, timeMillis);
                map.put(KEY_TIME_FORMAT, timeFormat);

                cursor.close();
                return map;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * 返回毫秒值，若没有返回0。
     */
    public static long getTimeMillis(Context context) {
        Map<String, String> map = getTime(context);
        long result = 0;
        // A missing row, a null or empty value, or text that does not parse all leave the result
        // at 0; "1500" yields 1500.
        if (map != null && !TextUtils.isEmpty(map.get(KEY_TIME_MILLIS))) {
            try {
                result = Long.parseLong(map.get(KEY_TIME_MILLIS));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getTimeFormat(Context context) {
        Map<String, String> map = getTime(context);
        if (map != null) {
            return map.get(KEY_TIME_FORMAT);
        } else {
            return null;
        }
    }
}
