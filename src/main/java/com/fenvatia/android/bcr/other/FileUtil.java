package com.fenvatia.android.bcr.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * File helpers of the card reader: images go to App.getImagesDir(), with a thumbnail and an icon
 * of the same name in App.getThumbsDir() and App.getIconsDir().
 */
public class FileUtil {
	public static final int COPY_OK = 1;
	/** An image of that name is already in the images directory. */
	public static final int COPY_EXISTS = 2;
	/** The source file is missing or empty. */
	public static final int COPY_NO_SOURCE = 3;
	public static final int COPY_FAILED = 0;

	private static final int THUMB_SIDE = 480;
	private static final int ICON_SIDE = 96;

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		return !file.exists() || file.delete();
	}

	public static boolean exist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return path != null && new File(path).isDirectory();
	}

	public static boolean makeSureDirExist(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Text of a file read as GBK, the charset of the app's own CSV export.
	 */
	public static String getStrFromFile(File file) throws IOException {
		return new String(getBytesFromFile(file), "GBK");
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			while (off < data.length && (n = is.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			return data;
		} finally {
			is.close();
		}
	}

	public static String newImageName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
	}

	public static boolean copyFile(String from, String to) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(from);
			os = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Debug.e("copyFile", e);
			return false;
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}
	}

	public static int safeCopyFilesExGal(String path) {
		return safeCopyFilesExGal(path, null);
	}

	/**
	 * Copies a gallery image into the images directory under its own name and makes its
	 * thumbnail and icon. On success the name is added to outNames.
	 */
	public static int safeCopyFilesExGal(String path, ArrayList<String> outNames) {
		File src = new File(path);
		if (!src.isFile() || src.length() == 0) {
			return COPY_NO_SOURCE;
		}
		String name = src.getName();
		String target = App.getImagePath(name);
		if (new File(target).exists()) {
			return COPY_EXISTS;
		}
		if (!copyFile(path, target)) {
			deleteFile(target);
			return COPY_FAILED;
		}
		generateOtherImg(target);
		if (outNames != null) {
			outNames.add(name);
		}
		return COPY_OK;
	}

	/**
	 * Writes the thumbnail and the icon of an image.
	 */
	public static void generateOtherImg(String imagePath) {
		String name = new File(imagePath).getName();
		scaleTo(imagePath, App.getThumbPathByName(name), THUMB_SIDE);
		scaleTo(imagePath, App.getIconPathByName(name), ICON_SIDE);
	}

	private static void scaleTo(String from, String to, int side) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(from, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = ImageUtil.computeSampleSize(opts, side, side * side * 2);
		Bitmap bitmap = BitmapFactory.decodeFile(from, opts);
		if (bitmap == null) {
			return;
		}
		float scale = Math.min(1f, (float) side / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		try {
			OutputStream os = new FileOutputStream(to);
			scaled.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.close();
		} catch (IOException e) {
			Debug.e("generateOtherImg", e);
		}
	}
}
