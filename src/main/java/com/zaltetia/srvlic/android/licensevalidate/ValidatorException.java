/*
 * An exception that gathers validation messages; callers add errors while checking and throw it
 * only if hasError reports any.
 */
package com.zaltetia.srvlic.android.licensevalidate;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepName;

@Keep
@KeepName
public class ValidatorException extends Exception {
	ValidatorException() {
	}

	@Override
	public String getLocalizedMessage() {
		return getMessage();
	}

	@Override
	public String getMessage() {
		// Only the first collected error becomes the message; an exception with no errors has a
		// null message.
		if (errors.size() != 0) {
			return errors.get(0);
		}

		return null;
	}

	boolean add(String newError) {
		return errors.add(newError);
	}

	@Keep
	@KeepName
	public String[] getErrors() {
		return errors.toArray(new String[0]);
	}

	private ArrayList<String> errors = new ArrayList<String>();
	private static final long serialVersionUID = 3305311459566518248L;

	@Keep
	@KeepName
	public boolean hasError() {
		return errors.size() != 0;
	}
}
