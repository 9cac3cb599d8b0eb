/*
 * Geographic coordinate in degrees, with a spherical and a planar distance helper and value
 * equality.
 */
package com.zaltetia.android.maps.unit;

import com.zaltetia.android.maps.unit.geometry.Coordinate;
import com.zaltetia.android.maps.unit.geometry.Measurable;

public class GeoPoint implements Coordinate, Measurable {

	private double latitude;
	private double longitude;

	public GeoPoint(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * Spherical law of cosines on a sphere of radius 6378137; the result, in metres, is truncated
	 * to an int.
	 */
	public int distanceTo(GeoPoint other) {
		int earthRadius = 6378137; // 地球半径
		double pp = 0.01745329238474369;
		double lat1 = pp * latitude;
		double lng1 = pp * longitude;
		double lat2 = pp * other.latitude;
		double lng2 = pp * other.longitude;
		double r = Math.sin(lat1) * Math.sin(lat2)
				+ (Math.sin(lng1) * Math.cos(lat1) * Math.cos(lat2) * Math.sin(lng2)
				+ Math.cos(lng1) * Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2));

		return (int) (Math.acos(r) * earthRadius);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GeoPoint) {
			GeoPoint other = (GeoPoint) o;
			// Exact double comparison, so coordinates that differ in the last bit are unequal.
			return (other.latitude == latitude && other.longitude == longitude);
		}
		return false;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Plain Euclidean distance on the raw values, meaningful only for points already in planar
	 * units; the result is truncated to an int.
	 */
	public int proj_distanceTo(GeoPoint other) {
		double lat1 = this.latitude;
		double lon1 = this.longitude;
		double lat2 = other.latitude;
		double lon2 = other.longitude;
		return (int) Math.hypot(lat2 - lat1, lon2 - lon1);
	}

	public String toDoubleString() {
		// Latitude comes before longitude here.
		return latitude + "," + longitude;
	}

}
