package com.fenvatia.android.bcr.views;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog listing the entries of one contact action (call, SMS, mail, web, map) of a card.
 */
public class ToolBarDialog extends Dialog {

	public ToolBarDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}
}
