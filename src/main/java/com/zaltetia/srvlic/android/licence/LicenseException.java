package com.zaltetia.srvlic.android.licence;

/**
 * A licence that fails to parse, verify or decrypt.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}
