package com.zaltetia.android.maps.unit.geometry;

/**
 * A position on the map.
 */
public interface Coordinate {
}
