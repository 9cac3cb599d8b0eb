/*
 * Holds one location fix: a GeoPoint, the locate time as text, and cell info, each null until set.
 * WzlwzzsbApplication.setCurPoint fills only the point and the time.
 */
package com.telvanex.webview.vo;

public class Location {
    private GeoPoint geoPoint;
    private String locateTime;
    //基站信息
    private String cellTrackInfo;

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    public String getCellTrackInfo() {
        return cellTrackInfo;
    }

    public void setCellTrackInfo(String cellTrackInfo) {
        this.cellTrackInfo = cellTrackInfo;
    }
}
