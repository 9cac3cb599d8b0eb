/*
 * Common base for the app's activities: it initializes App, keeps the screen on, reports lifecycle
 * and events to MobileProbe, and records actions through StatisticsManage. The request and result
 * codes for startActivityForResult exchanges are gathered here. isFirstAction is saved and
 * restored with the instance state, so the first-use action is recorded once per activity even
 * across recreation. entryTime is reset on each resume.
 */
package com.fenvatia.android.bcr.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.android.bcr.statistics.ActionTypes;
import com.fenvatia.android.bcr.statistics.StatisticsManage;
import com.telvanex.webview.R;

public class BaseActivity extends Activity {

	public static final int REQUEST_CODE_BIZ_IMAGE = 101;
	public static final int REQUEST_CODE_BIZ_EDIT = 102;	
	public static final int REQUEST_CODE_CAMERA = 105;
	public static final int REQUEST_CODE_SETTING = 104;
	public static final int REQUEST_CODE_GROUP = 106;
	public static final int REQUEST_CODE_FILEBROWSER_CSV = 107;
	public static final int REQUEST_CODE_FILEBROWSER_BAK = 108;
	public static final int REQUEST_CODE_MYCARD = 109;
	public static final int REQUEST_CODE_GALLERY = 110;
	public static final int REQUEST_CODE_GET_IMAGE = 111;
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 112;
	public static final int REQUEST_CODE_RECOG = 113;
	public static final int REQUEST_CODE_SHARE_MYCARD = 114;
	
	/**
	 * Result codes reuse values of request codes (101, 102), so only context tells them apart.
	 */
	public static final int RESULT_DELETE = 101;
	public static final int RESULT_MODIFYED = 102;
	public static final int RESULT_RECOG_SUCCESS = 103;
	public static final int RESULT_RECOG_FAILED = 104;
	
	private long entryTime = 0;
	private boolean isFirstAction = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.init(this);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Exit is reported only when the task's root activity is destroyed, not when an activity
		// above it closes.
		if (this.isTaskRoot()) {
			MobileProbe.onExit(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MobileProbe pause and resume are reported only on API level 8 and above.
		if (Build.VERSION.SDK_INT > 7) {
			MobileProbe.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so getElapsedTime measures from the latest resume.
		entryTime = System.currentTimeMillis();
		super.onResume();
		if (Build.VERSION.SDK_INT > 7) {
			MobileProbe.onResume(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		isFirstAction = savedInstanceState.getBoolean("isFirstAction", isFirstAction);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFirstAction", isFirstAction);
		super.onSaveInstanceState(outState);
	}

	public void addFirstAction(String actionName) {
		MobileProbe.onEvent(this, "首先使用：" + actionName, 1L);
		// The MobileProbe event is sent on each call, but action 1010 is recorded only on the
		// first call.
		if (isFirstAction) {
			StatisticsManage.addAction(this, 1010, actionName);
			isFirstAction = false;
		}
	}
	
	public void addAction(int actionType, String actionValue) {
		MobileProbe.onEvent(this, ActionTypes.ActionNameMap.get(actionType), 1L);
		// A null or empty value is replaced by the type number, so addAction(5, "") records "5".
		StatisticsManage.addAction(this, 1, (actionValue == null || "".equals(actionValue)) ? String.valueOf(actionType) : actionValue);
	}
		
	public long getElapsedTime() {
		// Before the first onResume entryTime is 0, so the result is the current epoch time in
		// milliseconds.
		return System.currentTimeMillis() - entryTime;
	}

	/** The exports give null when the file cannot be written. */
	protected void toastExported(String file) {
		Toast.makeText(this, file != null ? getString(R.string.bcr_exported_to, file) : getString(R.string.bcr_export_failed),
				Toast.LENGTH_SHORT).show();
	}

}
