package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.obmenix.models.Link;
import cn.com.obmenix.provider.PstoreContract;

/**
 * Reads the stored link record from the PstoreContract provider, using only the first row's "raw"
 * column.
 */
public class LinkInfo {

    public static String getLinkRawData(Context context) {
        // Returns null when the query yields no cursor or no rows.
        Cursor cursor = context.getContentResolver().query(PstoreContract.LinkInfo.CONTENT_URI, null, "raw", null, null);
        String raw = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                raw = cursor.getString(cursor.getColumnIndex("raw"));
            }
            cursor.close();
        }
        return raw;
    }

    public static Link getLink(Context context) {
        Link link = null;
        Cursor cursor = context.getContentResolver().query(PstoreContract.LinkInfo.CONTENT_URI, null, "raw", null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String raw = cursor.getString(cursor.getColumnIndex("raw"));
                // An empty or null raw value gives a null Link instead of an attempt to parse it.
                if (! TextUtils.isEmpty(raw)) {
                    link = Link.newInstance(raw);
                }
            }
            cursor.close();
        }
        return link;
    }

    /**
     * "ip:port" of the stored link, or null when there is none.
     */
    public static String getHost(Context context) {
        Link link = getLink(context);
        if (link != null) {
            return link.getIp() + ":" + link.getPort();
        }
        return null;
    }
}
