package cn.com.obmenix.models.gaode;

/**
 * One coordinate pair, longitude first, kept as text as the Gaode services give it.
 */
public class CoordinateResult {
    private String longitude;
    private String latitude;

    public static CoordinateResult newInstance(double longitude, double latitude) {
        return newInstance(String.valueOf(longitude), String.valueOf(latitude));
    }

    static CoordinateResult newInstance(String longitude, String latitude) {
        CoordinateResult result = new CoordinateResult();
        result.longitude = longitude;
        result.latitude = latitude;
        return result;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
