package com.zaltetia.android.maps.map.animation;

/**
 * Start and end of a map animation, in map coordinates.
 */
public class AnimationTarget {
	public final double originX;
	public final double originY;
	public final double endX;
	public final double endY;

	public AnimationTarget(double originX, double originY, double endX, double endY) {
		this.originX = originX;
		this.originY = originY;
		this.endX = endX;
		this.endY = endY;
	}
}
