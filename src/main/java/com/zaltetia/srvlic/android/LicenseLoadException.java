package com.zaltetia.srvlic.android;

/**
 * A licence file that cannot be read, verified or decoded.
 */
public class LicenseLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseLoadException(String message) {
		super(message);
	}

	public LicenseLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
