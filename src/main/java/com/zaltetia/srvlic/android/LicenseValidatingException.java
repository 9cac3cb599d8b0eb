/*
 * Checked exception whose constructors are package-private, so only code in this package can
 * create it; translateMessage rewrites one known message text.
 */
package com.zaltetia.srvlic.android;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
public class LicenseValidatingException extends Exception {

	private static final long serialVersionUID = 2235380965986204608L;

	LicenseValidatingException() {
		super();
	}

	LicenseValidatingException(String message) {
		super(message);
	}

	LicenseValidatingException(Throwable cause) {
		super(cause);
	}

	LicenseValidatingException(String message, Throwable cause) {
		super(message, cause);
	}

	public static String translateMessage(String message) {
		String msg = message;
		// Replaces every occurrence of the phrase and leaves other text unchanged; a null message
		// throws NullPointerException.
		msg = msg.replace("no sxjdk in java.library.path", "硬件狗支持动态库sxjdk.dll需要安装在操作系统的系统目录中");
		return msg;
	}

}
