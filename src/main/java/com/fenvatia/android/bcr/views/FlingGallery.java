package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time; a horizontal fling moves to the next (direction 1) or
 * the previous one (-1) and tells the listener.
 */
public class FlingGallery extends FrameLayout {

	public interface OnViewSwitchedListener {
		void onSwitched(int direction);
	}

	private static final int FLING_MIN_DISTANCE = 100;

	private final GestureDetector mDetector;
	private OnViewSwitchedListener mListener;
	private Adapter mAdapter;
	private int mPosition = 0;
	private View mCurrent;

	public FlingGallery(Context context) {
		super(context);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e1.getX() - e2.getX()) < FLING_MIN_DISTANCE) {
					return false;
				}
				int direction = e1.getX() > e2.getX() ? 1 : -1;
				int position = mPosition + direction;
				if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
					return false;
				}
				mPosition = position;
				showCurrent();
				if (mListener != null) {
					mListener.onSwitched(direction);
				}
				return true;
			}
		});
	}

	public void setOnViewSwitchedListener(OnViewSwitchedListener listener) {
		mListener = listener;
	}

	public void setPaddingWidth(int width) {
		setPadding(width, 0, width, 0);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mPosition = 0;
		showCurrent();
	}

	private void showCurrent() {
		removeAllViews();
		mCurrent = null;
		if (mAdapter != null && mPosition < mAdapter.getCount()) {
			mCurrent = mAdapter.getView(mPosition, null, this);
			addView(mCurrent);
		}
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/** Turns the view on show by the given angle. */
	public void rotate(int degrees) {
		if (mCurrent != null) {
			mCurrent.setRotation(mCurrent.getRotation() + degrees);
		}
	}
}
