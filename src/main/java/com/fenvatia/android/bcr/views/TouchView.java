package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * Image inside ViewScroll's AbsoluteLayout that is dragged with a finger and scaled in steps.
 * screenW/screenH bound the area it is centred in.
 */
public class TouchView extends ImageView {
	private static final int BIGGER = 3;
	private static final int SMALLER = 4;

	private final int screenW;
	private final int screenH;
	private float lastX;
	private float lastY;

	public TouchView(Context context, int w, int h) {
		super(context);
		this.screenW = w;
		this.screenH = h;
		setScaleType(ScaleType.FIT_XY);
	}

	private AbsoluteLayout.LayoutParams params() {
		return (AbsoluteLayout.LayoutParams) getLayoutParams();
	}

	private void place(int w, int h, int x, int y) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		// ViewScroll reads getWidth() right after a step, so the new size applies at once.
		layout(x, y, x + w, y + h);
	}

	/** Grows (dir 3) or shrinks (dir 4) by the fraction scale, around the view's centre. */
	public void setScale(float scale, int dir) {
		AbsoluteLayout.LayoutParams p = params();
		if (p == null) {
			return;
		}
		float f = dir == BIGGER ? 1 + scale : dir == SMALLER ? 1 - scale : 1;
		int w = (int) (p.width * f);
		int h = (int) (p.height * f);
		place(w, h, p.x - (w - p.width) / 2, p.y - (h - p.height) / 2);
	}

	/** Centres the image on an axis where it is smaller than the screen. */
	public void resetPosition() {
		AbsoluteLayout.LayoutParams p = params();
		if (p == null) {
			return;
		}
		int x = p.width < screenW ? (screenW - p.width) / 2 : p.x;
		int y = p.height < screenH ? (screenH - p.height) / 2 : p.y;
		place(p.width, p.height, x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AbsoluteLayout.LayoutParams p = params();
		if (p == null || event.getPointerCount() > 1) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - lastX);
			int dy = (int) (event.getRawY() - lastY);
			lastX = event.getRawX();
			lastY = event.getRawY();
			place(p.width, p.height, p.width > screenW ? p.x + dx : p.x, p.height > screenH ? p.y + dy : p.y);
			break;
		case MotionEvent.ACTION_UP:
			resetPosition();
			break;
		}
		return true;
	}
}
