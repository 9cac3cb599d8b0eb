package com.fenvatia.android.bcr.other;

public class StringUtil {
	/**
	 * True when the text holds Latin letters and otherwise only ASCII (spaces, dots, hyphens...):
	 * such a name is stored whole rather than split into family and given name.
	 */
	public static boolean isEngString(String str) {
		if (str == null) {
			return false;
		}
		boolean hasLetter = false;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 127) {
				return false;
			}
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			}
		}
		return hasLetter;
	}
}
