package com.fenvatia.android.bcr.unlock;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.telvanex.webview.R;

/**
 * Sets (action 2), changes (4) or clears (3) the lock pattern, a sequence of the digits 1-9 of
 * the 3 x 3 grid, at least 4 long. Changing or clearing asks for the current pattern first.
 */
public class ChooseLockPattern extends BaseActivity {

	private EditText mPattern;
	private int mAction;
	private boolean mConfirmed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAction = getIntent().getIntExtra("action", 2);
		mConfirmed = mAction == 2;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mPattern = new EditText(this);
		mPattern.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mPattern.setHint(mConfirmed ? R.string.bcr_pattern_new : R.string.bcr_pattern_current);
		layout.addView(mPattern);
		Button ok = new Button(this);
		ok.setText(R.string.g_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOk(mPattern.getText().toString());
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}

	private void onOk(String pattern) {
		String stored = getSharedPreferences(PreferencesBCR.PREFERENCES_BCR, Context.MODE_PRIVATE)
				.getString(PreferencesBCR.LOCK_PATTERN, "");
		if (!mConfirmed) {
			if (!pattern.equals(stored)) {
				Toast.makeText(this, R.string.bcr_pattern_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			if (mAction == 3) {
				save("");
				return;
			}
			mConfirmed = true;
			mPattern.setText("");
			mPattern.setHint(R.string.bcr_pattern_new);
		} else if (!pattern.matches("[1-9]{4,9}")) {
			Toast.makeText(this, R.string.bcr_pattern_short, Toast.LENGTH_SHORT).show();
		} else {
			save(pattern);
		}
	}

	private void save(String pattern) {
		getSharedPreferences(PreferencesBCR.PREFERENCES_BCR, Context.MODE_PRIVATE).edit()
				.putString(PreferencesBCR.LOCK_PATTERN, pattern).commit();
		setResult(RESULT_OK);
		finish();
	}
}
