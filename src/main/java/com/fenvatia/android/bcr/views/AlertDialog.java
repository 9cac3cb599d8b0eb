package com.fenvatia.android.bcr.views;

import android.content.Context;

/**
 * The app's alert dialog: the platform one, so AlertDialog.Builder is the platform builder.
 */
public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}
}
