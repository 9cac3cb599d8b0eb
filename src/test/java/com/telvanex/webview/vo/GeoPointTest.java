package com.telvanex.webview.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoPointTest {

    @Test
    public void distanceOnTheSphereInMetres() {
        GeoPoint a = new GeoPoint(116.0, 39.0);
        GeoPoint b = new GeoPoint(116.0, 40.0);
        int d = a.distanceTo(b);
        // one degree of latitude on a sphere of radius 6378137 m
        assertTrue(Math.abs(d - 111319) <= 2);
        assertEquals(d, b.distanceTo(a));
        assertEquals(5, new GeoPoint(0, 0).proj_distanceTo(new GeoPoint(3, 4)));
    }
}
