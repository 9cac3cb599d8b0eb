/*
 * Dialog that asks the user for an account and password to bind to the platform account,
 * pre-filled from the arguments set by newInstance. One TextWatcher on both fields and the call in
 * onStart run syncPositiveButton, so the bind button is enabled only while both fields are
 * non-empty. Bind passes the access token and both texts to the host activity through
 * AccountMapping, and cancel finishes that activity. Back and the search key cannot dismiss the
 * dialog.
 */
package cn.com.obmenix.pdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.obmenix.pdk.utils.DisplayUtil;
import cn.com.obmenix.pdk.utils.LogUtil;

public class AccountMappingDialogFragment extends DialogFragment {
	private EditText mAccountEdt = null, mPwdEdt = null;

	/**
	 * Both fields share this watcher, so an edit in either one rechecks whether the bind button is
	 * enabled.
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			syncPositiveButton();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * The host activity must implement this, because the bind handler casts getActivity() to it;
	 * any other host makes bind throw ClassCastException.
	 */
	public interface AccountMapping {
		void doMapping(String accessToken, CharSequence account, CharSequence pwd);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogUtil.e("", "onCreateDialog");

		final String accessToken = getArguments().getString("access_token");
		final String appName = getArguments().getString("app_name");

		LinearLayout mLayout = new LinearLayout(getActivity());
		mLayout.setOrientation(LinearLayout.VERTICAL);

		int padding = DisplayUtil.dip2px(getActivity(), 10);
		mLayout.setPadding(padding, padding, padding, padding);

		mAccountEdt = new EditText(getActivity());
		mAccountEdt.setHint(appName + " 账号");
		mAccountEdt.addTextChangedListener(mWatcher);
		// setText fires the watcher before the dialog exists. getDialog() is still null at that
		// point, which keeps syncPositiveButton from reading mPwdEdt before it is created.
		mAccountEdt.setText(getArguments().getString("account"));

		mPwdEdt = new EditText(getActivity());
		mPwdEdt.setHint(appName + " 密码");
		mPwdEdt.addTextChangedListener(mWatcher);
		mPwdEdt.setText(getArguments().getString("pwd"));

		mLayout.addView(mAccountEdt);
		mLayout.addView(mPwdEdt);

		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		mBuilder.setTitle("将PSTORE账号关联到" + appName + "账号：").setView(mLayout).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consuming the search key stops it from acting while the dialog is up;
						// every other key falls through to default handling.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						} else
							return false;
					}
				}).setPositiveButton("绑定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AccountMapping) getActivity()).doMapping(accessToken, mAccountEdt.getText(), mPwdEdt.getText());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});

		return mBuilder.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// AlertDialog creates its buttons only when the dialog is shown in super.onStart(), so the
		// prefilled texts are checked here, after that call. With account "a" and an empty pwd,
		// bind starts disabled.
		syncPositiveButton();
	}
	
	public static AccountMappingDialogFragment newInstance(String access_token, String account, String pwd, String appName) {
		final AccountMappingDialogFragment fragment = new AccountMappingDialogFragment();
		// This matches setCancelable(false) on the builder, so neither back nor a touch outside
		// closes the dialog.
		fragment.setCancelable(false);
		
		final Bundle args = new Bundle();
		args.putString("access_token", access_token);
		args.putString("account", account);
		args.putString("pwd", pwd);
		args.putString("app_name", appName);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	private void syncPositiveButton() {
		final AlertDialog mDialog = (AlertDialog) getDialog();
		if (mDialog != null) {
			Button mPositiveBtn = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (null != mPositiveBtn)
				mPositiveBtn.setEnabled(!TextUtils.isEmpty(mAccountEdt.getText()) && !TextUtils.isEmpty(mPwdEdt.getText()));
		}
		
	}
}
