package com.zaltetia.android.maps.paint;

import com.zaltetia.android.maps.unit.GeoPoint;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Buffers a drawn point, line or polygon (PaintType codes) by a radius in metres. The geometry is
 * buffered by JTS in local metres around the first point (equirectangular), and the outline of
 * the buffer is returned in longitude/latitude.
 */
public class BufferBuilder {
	private static final double METRES_PER_DEGREE = 111319.49079327357;
	private static BufferBuilder instance;
	private final GeometryFactory factory = new GeometryFactory();

	private BufferBuilder() {
	}

	public static synchronized BufferBuilder getInstance() {
		if (instance == null)
			instance = new BufferBuilder();
		return instance;
	}

	public GeoPoint[] build(int type, GeoPoint[] points, float radius) {
		if (points == null || points.length == 0)
			return new GeoPoint[0];
		double lon0 = points[0].getLongitude();
		double lat0 = points[0].getLatitude();
		double kx = METRES_PER_DEGREE * Math.cos(Math.toRadians(lat0));
		int closed = type == PaintType.POLYGON && points.length > 2 ? 1 : 0;
		Coordinate[] cs = new Coordinate[points.length + closed];
		for (int i = 0; i < cs.length; i++) {
			GeoPoint p = points[i % points.length];
			cs[i] = new Coordinate((p.getLongitude() - lon0) * kx, (p.getLatitude() - lat0) * METRES_PER_DEGREE);
		}
		Geometry shape;
		if (type == PaintType.POINT || cs.length == 1)
			shape = factory.createPoint(cs[0]);
		else if (closed == 1)
			shape = factory.createPolygon(cs);
		else
			shape = factory.createLineString(cs);
		Coordinate[] ring = shape.buffer(radius).getCoordinates();
		GeoPoint[] out = new GeoPoint[ring.length];
		for (int i = 0; i < ring.length; i++)
			out[i] = new GeoPoint(lon0 + ring[i].x / kx, lat0 + ring[i].y / METRES_PER_DEGREE);
		return out;
	}
}
