package com.telvanex.webview.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * 待上传的定位坐标
 */
@Entity(nameInDb = "coord_cache")
public class CoordCache {
    @Id
    @Property(nameInDb = "id")
    private String id;
    // 经度
    @Property(nameInDb = "lng")
    private String lng;
    // 纬度
    @Property(nameInDb = "lat")
    private String lat;
    // 定位时间
    @Property(nameInDb = "time")
    private String time;

    public CoordCache(String id, String lng, String lat, String time) {
        this.id = id;
        this.lng = lng;
        this.lat = lat;
        this.time = time;
    }

    public CoordCache() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLng() {
        return this.lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return this.lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
