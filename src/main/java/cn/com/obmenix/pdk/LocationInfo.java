package cn.com.obmenix.pdk;

import android.content.Context;
import android.database.Cursor;

import cn.com.obmenix.provider.PstoreContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the first row of the provider's locationinfo table. Returns null when the query yields no
 * cursor or no rows.
 */
public class LocationInfo {

    public static Map<String, String> getLocationInfo(Context context) {
        return query(context, PstoreContract.LocationInfo.FIELD_LONGITUDE, PstoreContract.LocationInfo.FIELD_LATITUDE);
    }

    public static Map<String, String> getGaodeServiceUrls(Context context) {
        return query(context, PstoreContract.LocationInfo.FIELD_COORDINATE_CONVERSION_URL,
                PstoreContract.LocationInfo.FIELD_ADDRESS_QUERY_URL, PstoreContract.LocationInfo.FIELD_CELL_LOCATION_URL);
    }

    private static Map<String, String> query(Context context, String... columns) {
        Cursor cursor = context.getContentResolver().query(PstoreContract.LocationInfo.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            Map<String, String> map = null;
            if (cursor.moveToFirst()) {
                map = new HashMap<>();
                for (String column : columns) {
                    int index = cursor.getColumnIndex(column);
                    map.put(column, index < 0 ? null : cursor.getString(index));
                }
            }
            cursor.close();
            return map;
        }
        return null;
    }
}
