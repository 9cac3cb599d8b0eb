package com.fenvatia.android.bcr.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.other.Setting;
import com.telvanex.webview.R;

/**
 * Registration dialog: shows this device's code and takes the key that lifts the save limit. A
 * key is taken only when it equals Register's key for the code of this device.
 */
public class RegTip {

	/** Reads the device code again before it is shown. */
	public static void setreg() {
		App.initRegister();
	}

	/** Asks for the key of the given device code. */
	public static void processSingleTip(final Activity activity, final String code) {
		final EditText input = new EditText(activity);
		input.setHint(R.string.bcr_reg_key_hint);
		new AlertDialog.Builder(activity).setTitle(R.string.bcr_reg_title)
				.setMessage(activity.getString(R.string.bcr_reg_code, code == null ? "" : code))
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int msg;
						if (code == null) {
							msg = R.string.bcr_reg_no_code;
						} else if (register(code, input.getText().toString().trim())) {
							msg = R.string.bcr_reg_ok;
						} else {
							msg = R.string.bcr_reg_fail;
						}
						Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Already registered: shows the device code and its key. */
	public static void processSingleTip(Activity activity, String code, String license) {
		new AlertDialog.Builder(activity).setTitle(R.string.bcr_reg_title)
				.setMessage(activity.getString(R.string.bcr_reg_done, code, license))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Stores the key when it is this device's: the code must be the one Register reads and the
	 * key must equal Register's computation for it.
	 */
	static boolean register(String code, String key) {
		if (code == null || !code.equals(Register.getDeviceId()) || key.length() == 0
				|| !key.equals(Register.calcLicense())) {
			return false;
		}
		Setting.setLicense(key);
		Setting.save();
		return Setting.isUnlock();
	}
}
