/*
 * Kinds of tile source; the first constant is LayerInfo's default.
 */
package com.zaltetia.android.maps.unit;

/**
 * 地图的数据格式类型
 */
public enum TileSourceType {
    zaltetia,
    Ezwmts,
    OGCwmts;

}
