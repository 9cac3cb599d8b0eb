package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvatia.android.bcr.register.Register;

/**
 * The card reader's settings, loaded once (App.init) from the private "setting" preferences and
 * written back by save(). The unlock state is not stored: it holds only while the stored licence
 * equals Register's key for this device's code.
 */
public class Setting {
	public static final String SETTING_CFG = "setting";

	private static SharedPreferences mPrefs = null;
	private static String mLicense = "";
	private static int mOcrLanguage = 0;
	private static int mKeyLanguage = 1;
	private static boolean mBlurDetection = true;
	private static boolean mInvite = false;
	private static boolean mSysCamera = false;

	public static void load(Context context) {
		mPrefs = context.getSharedPreferences(SETTING_CFG, Context.MODE_PRIVATE);
		mLicense = mPrefs.getString("license", "");
		mOcrLanguage = mPrefs.getInt("ocr_language", 0);
		mKeyLanguage = mPrefs.getInt("key_language", 1);
		mBlurDetection = mPrefs.getBoolean("blur_detection", true);
		mInvite = mPrefs.getBoolean("invite", false);
		mSysCamera = mPrefs.getBoolean("sys_camera", false);
	}

	public static void save() {
		if (mPrefs == null) {
			return;
		}
		mPrefs.edit().putString("license", mLicense).putInt("ocr_language", mOcrLanguage)
				.putInt("key_language", mKeyLanguage).putBoolean("blur_detection", mBlurDetection)
				.putBoolean("invite", mInvite).putBoolean("sys_camera", mSysCamera).commit();
	}

	public static boolean isUnlock() {
		return mLicense.length() > 0 && Register.getDeviceId() != null
				&& mLicense.equals(Register.calcLicense());
	}

	public static String getLicense() {
		return mLicense;
	}

	public static void setLicense(String license) {
		mLicense = license == null ? "" : license;
	}

	public static int getOcrLanguage() {
		return mOcrLanguage;
	}

	public static void setOcrLanguage(int language) {
		mOcrLanguage = language;
	}

	public static int getKeyLanguage() {
		return mKeyLanguage;
	}

	public static void setKeyLanguage(int language) {
		mKeyLanguage = language;
	}

	public static boolean isBlurDetectionOn() {
		return mBlurDetection;
	}

	public static void setBlurDetection(boolean on) {
		mBlurDetection = on;
	}

	public static boolean isInvite() {
		return mInvite;
	}

	public static void setIsInvite(boolean invite) {
		mInvite = invite;
	}

	public static boolean isSysCamera() {
		return mSysCamera;
	}

	public static void setSysCamera(boolean sysCamera) {
		mSysCamera = sysCamera;
	}
}
