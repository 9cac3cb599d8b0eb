/*
 * Base for preference screens: it keeps the screen on, keeps the soft keyboard hidden, and sets
 * the list's cache color hint to 0, which is fully transparent.
 */
package com.fenvatia.android.bcr.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

public class BasePreferenceActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getListView().setCacheColorHint(0);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
