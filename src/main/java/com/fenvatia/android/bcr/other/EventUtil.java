package com.fenvatia.android.bcr.other;

import android.os.SystemClock;

public class EventUtil {
	private static final long DOUBLE_CLICK_INTERVAL = 800;
	private static long mLastClickTime = 0;

	/**
	 * True when called again within DOUBLE_CLICK_INTERVAL ms of the previous call.
	 */
	public static synchronized boolean isDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean result = mLastClickTime != 0 && now - mLastClickTime < DOUBLE_CLICK_INTERVAL;
		mLastClickTime = now;
		return result;
	}
}
