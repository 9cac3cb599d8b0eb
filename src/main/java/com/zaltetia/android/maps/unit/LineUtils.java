package com.zaltetia.android.maps.unit;

import android.graphics.Path;

/**
 * Screen-space helpers for lines.
 */
public class LineUtils {
	/** Half the width, in pixels, of the band around a segment that counts as a hit. */
	private static final float HALF_WIDTH = 10f;

	/** A closed band HALF_WIDTH pixels either side of the segment (x1,y1)-(x2,y2). */
	public static Path segmentPath(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float len = (float) Math.hypot(dx, dy);
		float nx = len == 0 ? 0 : -dy / len * HALF_WIDTH;
		float ny = len == 0 ? HALF_WIDTH : dx / len * HALF_WIDTH;
		Path path = new Path();
		path.moveTo(x1 + nx, y1 + ny);
		path.lineTo(x2 + nx, y2 + ny);
		path.lineTo(x2 - nx, y2 - ny);
		path.lineTo(x1 - nx, y1 - ny);
		path.close();
		return path;
	}
}
