// Stand-in for the map SDK's engine view com.zaltetia.android.maps.MapView (tile renderer,
// projection, CRS, tile cache), which cannot be had. Like the engine, it shows no map until the
// licence its MapActivity names passes the srvlic check for module "EzMap"; refused, it shows why.
// It renders no tiles: its projection is a plain geographic one around a centre and zoom level.
package com.zaltetia.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.zaltetia.android.maps.unit.GeoPoint;
import com.zaltetia.srvlic.android.LicenseChecker;
import com.zaltetia.srvlic.android.LicenseValidatingException;

public class MapView extends View {
	public static final String LICENSE_MODULE = "EzMap";
	private static final double METRES_PER_DEGREE = 111319.49079327357;
	private static final int MAX_ZOOM = 21;

	private final Projection projection = new Projection();
	private final Paint textPaint = new Paint();
	private String licensePath;
	private String refusal = "地图未初始化";
	private int width;
	private int height;
	private double centerLon = 116.3972282409668;
	private double centerLat = 39.90960456049752;
	private int zoom = 10;
	private float bearing;
	private boolean freeHandMode;

	/** A MapView lives in a MapActivity, which sizes it and hands it the licence path. */
	public MapView(Context context) {
		super(context);
		textPaint.setColor(Color.RED);
		textPaint.setTextSize(32f);
		if (context instanceof MapActivity) {
			((MapActivity) context).setMapView(this);
		}
	}

	void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}

	public void initMapView(int width, int height) {
		this.width = width;
		this.height = height;
		try {
			LicenseChecker.check(getContext(), licensePath, LICENSE_MODULE);
			refusal = null;
		} catch (LicenseValidatingException e) {
			refusal = e.getMessage();
			Log.w("MapView", "地图许可验证失败: " + refusal);
		}
		setContentDescription(refusal);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (refusal != null) {
			canvas.drawText(refusal, 20f, 60f, textPaint);
		}
	}

	public void onSaveInstanceState(Bundle state) {
		state.putDouble("map_center_lon", centerLon);
		state.putDouble("map_center_lat", centerLat);
		state.putInt("map_zoom", zoom);
		state.putFloat("map_bearing", bearing);
	}

	public void onRestoreInstanceState(Bundle state) {
		centerLon = state.getDouble("map_center_lon", centerLon);
		centerLat = state.getDouble("map_center_lat", centerLat);
		zoom = state.getInt("map_zoom", zoom);
		bearing = state.getFloat("map_bearing", bearing);
	}

	public void destroy() {
		freeHandMode = false;
	}

	public Projection getProjection() {
		return projection;
	}

	public float getBearing() {
		return bearing;
	}

	public void setFreeHandMode(boolean freeHandMode) {
		this.freeHandMode = freeHandMode;
	}

	public void zoomIn() {
		if (canZoomIn()) zoom++;
		invalidate();
	}

	public void zoomOut() {
		if (canZoomOut()) zoom--;
		invalidate();
	}

	public boolean canZoomIn() {
		return zoom < MAX_ZOOM;
	}

	public boolean canZoomOut() {
		return zoom > 0;
	}

	/** Geographic projection: a 256-pixel tile spans 360 / 2^zoom degrees; north up before bearing. */
	public class Projection {
		private double degreesPerPixel() {
			return 360.0 / (1L << zoom) / 256.0;
		}

		public void toPixels(GeoPoint point, Point out) {
			out.x = (int) Math.round(width / 2.0 + (point.getLongitude() - centerLon) / degreesPerPixel());
			out.y = (int) Math.round(height / 2.0 - (point.getLatitude() - centerLat) / degreesPerPixel());
		}

		public void toPixels(GeoPoint point, Point out, float bearing) {
			toPixels(point, out);
			double a = Math.toRadians(bearing), dx = out.x - width / 2.0, dy = out.y - height / 2.0;
			out.x = (int) Math.round(width / 2.0 + dx * Math.cos(a) - dy * Math.sin(a));
			out.y = (int) Math.round(height / 2.0 + dx * Math.sin(a) + dy * Math.cos(a));
		}

		public GeoPoint fromPixels(float x, float y, float bearing) {
			double a = -Math.toRadians(bearing), dx = x - width / 2.0, dy = y - height / 2.0;
			double ux = dx * Math.cos(a) - dy * Math.sin(a), uy = dx * Math.sin(a) + dy * Math.cos(a);
			return new GeoPoint(centerLon + ux * degreesPerPixel(), centerLat - uy * degreesPerPixel());
		}

		public float metersToEquatorPixels(float meters) {
			return (float) (meters / METRES_PER_DEGREE / degreesPerPixel());
		}
	}
}
