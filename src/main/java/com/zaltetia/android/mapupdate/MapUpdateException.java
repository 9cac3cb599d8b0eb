/*
 * Checked exception for the map update package; MapUpdateManager's constructor throws it when the
 * context or layer is null or the base URL is null or empty.
 */
package com.zaltetia.android.mapupdate;

/**
 * <p style="font-weight:bold;">MapUpdateException</p>
 * <p style="font-style:italic;color:red;">抛出在这包中的自定义异常
 */
public class MapUpdateException extends Exception {
	private static final long serialVersionUID = -6096533745569312071L;

	public MapUpdateException() {

	}

	public MapUpdateException(String s) {
		super(s);
	}

	public MapUpdateException(String s, Throwable cause) {

		super(s, cause);
	}

	public MapUpdateException(Throwable cause) {
		super(cause);
	}

}
