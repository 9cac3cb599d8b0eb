package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog: the platform one, with a builder that can also show a message above a
 * check box.
 */
public class AlertDialog extends android.app.AlertDialog {
	protected AlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends android.app.AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessageCheckBox(int message, int checkText, boolean checked,
				CompoundButton.OnCheckedChangeListener listener) {
			Context context = getContext();
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView text = new TextView(context);
			text.setText(message);
			layout.addView(text);
			CheckBox box = new CheckBox(context);
			box.setText(checkText);
			box.setChecked(checked);
			box.setOnCheckedChangeListener(listener);
			layout.addView(box);
			setView(layout);
			return this;
		}
	}
}
