package com.zaltetia.android.maps.paint;

/**
 * A point of a freehand stroke, in screen pixels.
 */
public class ScreenPoint {
	public float x;
	public float y;

	public ScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
