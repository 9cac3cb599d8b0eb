package com.fenvatia.android.bcr.other;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts JPEG file names, the only images the card reader stores. */
public class ImageFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
	}
}
