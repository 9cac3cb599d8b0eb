/*
 * Application that owns the location service and keeps the latest accepted location fix.
 * WebviewActivity parks its listener here between start and stop. Each accepted fix passes through
 * setCurPoint, which saves it to shared preferences and republishes it as a Location through
 * setCurLocation.
 */
package com.telvanex.wzlwzzsb;

import android.content.SharedPreferences;

import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.util.Services;

public class WzlwzzsbApplication extends JcApplication {
    /**
     * --for baidu location service--
     * 声明LocationService对象
     */
    private LocationService locationService;

    /**
     * --for baidu location service--
     *  declare bdlocationlistener
     */
    private BDLocationListener bdLocationListener;

    /**
     * Last fix accepted by WebviewActivity; null until the first one arrives.
     */
    private GeoPoint curPoint;

    @Override
    public void onCreate() {
        super.onCreate();
        //-------location service--------//

        /***
         * 初始化定位sdk，建议在Application中创建
         */
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public void setLocationService(LocationService locationService) {
        this.locationService = locationService;
    }

    public BDLocationListener getBdLocationListener() {
        return bdLocationListener;
    }

    public void setBdLocationListener(BDLocationListener bdLocationListener) {
        this.bdLocationListener = bdLocationListener;
    }

    public GeoPoint getCurPoint() {
        return curPoint;
    }

    public void setCurPoint(GeoPoint curPoint) {
        // curPoint is dereferenced right away, so a null point throws before anything is saved.
        this.curPoint = curPoint;
        //保存位置信息
        SharedPreferences sp = getSharedPreferences();
        sp.edit()
           .putString("latest_log", Double.toString(curPoint.getLongitudeE6()))
           .putString("latest_lat", Double.toString(curPoint.getLatitudeE6()))
           .putString("gps_when", Services.getDqsj())
           .apply();
        //页面的getGpsLocation读取curLocation
        com.telvanex.webview.vo.Location location = new com.telvanex.webview.vo.Location();
        // vo.GeoPoint takes longitude first, which matches the getLongitudeE6, getLatitudeE6 order
        // passed here; the same E6 values are stored under latest_log and latest_lat.
        location.setGeoPoint(new com.telvanex.webview.vo.GeoPoint(curPoint.getLongitudeE6(), curPoint.getLatitudeE6()));
        // apply() updates the in-memory preferences at once, so this read returns the time just
        // stored even while the disk write is pending.
        location.setLocateTime(sp.getString("gps_when", null));
        setCurLocation(location);
    }
}
