package com.fenvatia.android.bcr.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image size and JPEG scaling for the gallery and the file browser.
 */
public class ImageEngine {

	public static class ImageProperty {
		public int mWidth;
		public int mHeight;
	}

	public ImageProperty getProperty(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		ImageProperty prop = new ImageProperty();
		prop.mWidth = opts.outWidth;
		prop.mHeight = opts.outHeight;
		return prop;
	}

	/** Writes src scaled to width x height as a JPEG to dst. */
	public boolean scale(String src, String dst, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return false;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		} finally {
			if (scaled != bitmap) {
				scaled.recycle();
			}
			bitmap.recycle();
		}
	}

	public void finalize() {
	}
}
