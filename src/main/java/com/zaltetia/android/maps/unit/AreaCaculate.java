/*
 * Estimates a polygon's area by projecting each vertex to planar metres with the given ellipsoid
 * parameters and summing trapezoids between consecutive vertices.
 */
package com.zaltetia.android.maps.unit;

import java.util.List;

public class AreaCaculate {

	/**
	 * The list must not be empty, and only consecutive pairs are summed, so the last vertex should
	 * repeat the first; taking the absolute value makes vertex order irrelevant.
	 */
	public static double CalculateArea(List<GeoPoint> list) {
		double mj = 0;// 面积
		int num = list.size();

		GeoPoint pt = CalculateCoordinate(list.get(0));
		for (int i = 1; i < num; ++i) {
			GeoPoint y = CalculateCoordinate(list.get(i));
			double f = y.getLongitude() - pt.getLongitude();
			double o = y.getLatitude() + pt.getLatitude();
			mj = mj + f * o / 2.0;
			pt = y;
		}
		return Math.abs(mj);
	}

	private static GeoPoint CalculateCoordinate(GeoPoint p) {
		// 角度转弧度的系数
		double rad = 0.01745329238474369;
		double sinPhy = Math.sin(p.getLatitude() * rad);
		double lamda = p.getLongitude() * rad;
		// 椭球参数：偏心率和长半轴
		double e = 0.081819190842622;
		double a = 6378137;

		double esin = e * sinPhy;
		double q = (sinPhy / (1.0 - esin * esin) - Math.log((1.0 - esin) / (esin + 1.0)) * 6.111035746634828)
				* 0.9933056200098587;
		double y = q * a / 2.0;
		double x = lamda * a;
		// The constructor takes (longitude, latitude), so y sits in the longitude slot and x in
		// the latitude slot.
		return new GeoPoint(y, x);
	}

}
