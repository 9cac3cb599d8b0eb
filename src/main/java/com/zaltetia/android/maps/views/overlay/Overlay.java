package com.zaltetia.android.maps.views.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaltetia.android.maps.MapView;
import com.zaltetia.android.maps.unit.GeoPoint;

/**
 * A layer drawn over the map. Each event handler returns false (not handled) unless a subclass
 * overrides it.
 */
public abstract class Overlay {

	/** An overlay whose items the map can snap a point to. */
	public interface Snappable {
		boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}

	/** Draws the drawable with its bounds' origin at (x, y); the shadow pass draws nothing. */
	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		if (shadow || drawable == null)
			return;
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
