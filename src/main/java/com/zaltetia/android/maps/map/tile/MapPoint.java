package com.zaltetia.android.maps.map.tile;

/**
 * A point in map (CRS) coordinates at a zoom level.
 */
public class MapPoint {
	private final double x;
	private final double y;
	private final int zoom;

	public MapPoint(double x, double y, int zoom) {
		this.x = x;
		this.y = y;
		this.zoom = zoom;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int getZoom() {
		return zoom;
	}
}
