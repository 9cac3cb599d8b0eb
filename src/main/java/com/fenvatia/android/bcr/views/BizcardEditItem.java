package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.webview.R;

/**
 * One row of the card editor: field-type label (id field_add), value, delete button (id
 * field_remove).
 */
public class BizcardEditItem extends LinearLayout {
	public TextView mFieldType;
	public EditText mFieldValue;
	public View mFieldDelete;

	public BizcardEditItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.bcr_bizcard_edit_item, this, true);
		mFieldType = (TextView) findViewById(R.id.field_add);
		mFieldValue = (EditText) findViewById(R.id.bcr_field_value);
		mFieldDelete = findViewById(R.id.field_remove);
	}
}
