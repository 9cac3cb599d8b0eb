/*
 * Immutable longitude/latitude pair with value equality and two distance measures: a great-circle
 * distance in metres on a sphere, and a flat distance in raw coordinate units.
 */
package com.telvanex.webview.vo;

/**
 * 经纬度坐标
 */
public class GeoPoint {
    private double longitude;
    private double latitude;

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String toDoubleString() {
        // Latitude comes first here, although the constructor takes longitude first: new
        // GeoPoint(120.1, 30.2) gives "30.2,120.1".
        return latitude + "," + longitude;
    }

    @Override
    public boolean equals(Object target) {
        if(!(target instanceof GeoPoint)) {
            return false;
        }else {
            GeoPoint tgp = (GeoPoint)target;
            // Exact double comparison: points that differ in the last bit are unequal, and NaN
            // coordinates never match.
            return (tgp.latitude == this.latitude && tgp.longitude == this.longitude);
        }
    }

    /**
     * 计算两点之间距离  单位：米
     * @param target  计算目标
     * @return 距离（米）
     */
    public int distanceTo(GeoPoint target) {
        double dlat1=latitude*0.01745329238474369;
        double dlong1=longitude*0.01745329238474369;
        double dlat2=target.latitude*0.01745329238474369;
        double dlong2=target.longitude*0.01745329238474369;

        double dR = 6378137;//地球半径

        // Spherical law of cosines: acos yields the central angle, and multiplying it by dR gives
        // the arc length.
        double ma = Math.acos(Math.cos(dlong1)*Math.cos(dlat1)*Math.cos(dlat2)*Math.cos(dlong2)

                + Math.sin(dlong1)*Math.cos(dlat1)*Math.cos(dlat2)*Math.sin(dlong2)

                + Math.sin(dlat1)*Math.sin(dlat2));//弧度

        double dist = ma * dR;
        // The cast drops the fraction, so 12.9 m becomes 12.
        return (int) dist;
    }

    public int proj_distanceTo(GeoPoint target) {
        double dlat1 = this.latitude;
        double dlong1 = this.longitude;
        double dlat2 = target.latitude;
        double dlong2 = target.longitude;

        double ma = dlat2 - dlat1;
        double mb = dlong2 - dlong1;

        // Straight-line distance in coordinate units, truncated: a difference of 3 in latitude and
        // 4 in longitude gives 5.
        return (int) Math.hypot(ma, mb);

    }
}
