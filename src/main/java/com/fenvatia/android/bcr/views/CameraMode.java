package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telvanex.webview.R;

/**
 * Switch between single shots (off) and batch mode (on) on the camera screen.
 */
public class CameraMode extends CheckBox implements CompoundButton.OnCheckedChangeListener {

	public interface OnChangedListener {
		void OnChanged(boolean isSwitchOn);
	}

	private OnChangedListener mListener;

	public CameraMode(Context context) {
		this(context, null);
	}

	public CameraMode(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.bcr_batch_mode);
		setOnCheckedChangeListener(this);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mListener != null) {
			mListener.OnChanged(isChecked);
		}
	}

	public void release() {
		mListener = null;
	}
}
