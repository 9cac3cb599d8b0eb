package com.zaltetia.android.maps.exception;

/**
 * A shape that cannot be built from its points.
 */
public class ShapeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ShapeException(String message) {
		super(message);
	}
}
