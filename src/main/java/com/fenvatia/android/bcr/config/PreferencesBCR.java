package com.fenvatia.android.bcr.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Screen state of the card reader kept in the private "preferences_bcr" file: the chosen
 * document type (a seeded group id 5-9, 5 = ID card by default), the flash mode, whether the
 * guide was seen, whether the last recognition finished and whether a lock pattern is set.
 */
public class PreferencesBCR {
	public static final String PREFERENCES_BCR = "preferences_bcr";
	public static final String CARD_TYPE = "card_type";
	public static final String FLASH_MODE = "flash_mode";
	public static final String FIRST_BOOT = "first_boot";
	public static final String RECOG_DONE = "recog_done";
	public static final String LOCK_PATTERN = "lock_pattern";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES_BCR, Context.MODE_PRIVATE);
	}

	public static int getCardType(Context context) {
		return get(context).getInt(CARD_TYPE, 5);
	}

	public static void saveCardType(Context context, int cardType) {
		get(context).edit().putInt(CARD_TYPE, cardType).commit();
	}

	public static String getFlashMode(Context context) {
		return get(context).getString(FLASH_MODE, null);
	}

	public static void saveFlashMode(Context context, String flashMode) {
		get(context).edit().putString(FLASH_MODE, flashMode).commit();
	}

	public static boolean isFirstBoot(Context context) {
		return get(context).getBoolean(FIRST_BOOT, false);
	}

	public static void setFirstBoot(Context context, boolean value) {
		get(context).edit().putBoolean(FIRST_BOOT, value).commit();
	}

	public static boolean isRecogDone(Context context) {
		return get(context).getBoolean(RECOG_DONE, false);
	}

	public static void setRecogDone(Context context, boolean value) {
		get(context).edit().putBoolean(RECOG_DONE, value).commit();
	}

	public static boolean isPIN(Context context) {
		String pattern = get(context).getString(LOCK_PATTERN, null);
		return pattern != null && pattern.length() > 0;
	}
}
