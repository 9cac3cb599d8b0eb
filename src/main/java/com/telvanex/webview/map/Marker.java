package com.telvanex.webview.map;

/**
 * 地图标注
 */
public class Marker {
    private double lng;
    private double lat;
    private String markerId;
    private String markerType;
    private String markerTitle;

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public void setMarkerTitle(String markerTitle) {
        this.markerTitle = markerTitle;
    }
}
