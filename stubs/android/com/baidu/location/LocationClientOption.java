/*
 * Stand-in for the Baidu location SDK's LocationClientOption (outside code that cannot be had).
 * coorType: "bd09ll" (default), "gcj02" or "wgs84"; scanSpan: ms between fixes, below 1000 = one
 * fix; openGps: whether the GPS provider is used besides the network provider.
 */
package com.baidu.location;

public class LocationClientOption {
    private String coorType = "bd09ll";
    private int scanSpan;
    private boolean openGps;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        openGps = other.openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }
}
