package com.fenvatia.android.bcr.base;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.register.Register;

import java.io.File;

/**
 * Storage paths of the card reader, all under SDCARD_ROOT_PATH on external storage, and the
 * module's one-time set-up (settings and device code). Every directory is created when this class
 * loads, and again by the getters.
 */
public class App {

	public static String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/ScanBcr";

	/** Field images cut from a recognised card; the editors clear it. */
	public static String FIELD_DIR = SDCARD_ROOT_PATH + "/field";

	private static Context mContext = null;

	static {
		makeDir(SDCARD_ROOT_PATH);
		makeDir(FIELD_DIR);
		getImagesDir();
		getThumbsDir();
		getIconsDir();
		getVCardDir();
	}

	/**
	 * Loads the settings and reads the device code once per process.
	 */
	public static synchronized void init(Context context) {
		if (mContext != null) {
			return;
		}
		mContext = context.getApplicationContext();
		Setting.load(mContext);
		initRegister();
	}

	/**
	 * Reads the device code again, e.g. before the registration dialog shows it.
	 */
	public static void initRegister() {
		if (mContext == null) {
			return;
		}
		try {
			Register.init(mContext);
		} catch (SecurityException e) {
			// No phone-state permission: no device code is known.
			Debug.e("Register", e);
		}
	}

	private static String makeDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public static String getAppPath() {
		return makeDir(SDCARD_ROOT_PATH);
	}

	public static String getOldDatabasePath() {
		return getAppPath() + "/hcbcr.ncd";
	}

	public static String getImagesDir() {
		return makeDir(SDCARD_ROOT_PATH + "/images");
	}

	public static String getImagePath(String imageName) {
		return getImagesDir() + "/" + imageName;
	}

	public static String getThumbsDir() {
		return makeDir(SDCARD_ROOT_PATH + "/thumbs");
	}

	public static String getThumbPathByName(String imageName) {
		return getThumbsDir() + "/" + imageName;
	}

	public static String getIconsDir() {
		return makeDir(SDCARD_ROOT_PATH + "/icons");
	}

	public static String getIconPathByName(String imageName) {
		return getIconsDir() + "/" + imageName;
	}

	/** The icon of an image has the image's file name in the icons directory. */
	public static String getIconPathByPath(String imagePath) {
		return getIconPathByName(new File(imagePath).getName());
	}

	public static String getVCardDir() {
		return makeDir(SDCARD_ROOT_PATH + "/vcard");
	}

	public static boolean checkExternalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on external storage. */
	public static long getExternalMemoryAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
