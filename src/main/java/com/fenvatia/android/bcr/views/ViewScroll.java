/*
 * Shows one bitmap inside a TouchView child that can be rotated in 90-degree steps and zoomed with
 * a pinch or with buttons. start must run first: it reads the screen size, creates the TouchView
 * and a four-slot cache, then init builds or reuses the rotated bitmap for the current direction
 * and fits it to the screen. rotate updates the matrix and direction before calling init again.
 * onTouchEvent and zoomImg compare the view's width with the rotated image width and the screen
 * width before asking TouchView to scale.
 */
package com.fenvatia.android.bcr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.fenvatia.android.bcr.base.Debug;

public class ViewScroll extends AbsoluteLayout {
	private static final String TAG = "ViewScroll";
	/**
	 * Static, so shared by all instances and readable through the getters; holds the size of the
	 * rotated bitmap shown last.
	 */
	private static int imgW;
	private static int imgH;
	// 存放原图像的bitmap对象
	private Bitmap img;
	// 旋转角度
	private int degree = 0;
	// 旋转矩阵
	private Matrix matrix = new Matrix();
	// 记录AbsoluteLayout.LayoutParams的width height
	int layout_w = 0;
	int layout_h = 0;
	// 图片矩阵列表,用于保存4个不同方向的图片
	private Bitmap[] bmpArray = null;
	// 旋转后的图片
	Bitmap resizeBitmap;
	// 保存旋转图片的Drawable
	Drawable image;
	// 屏幕宽度
	private int screenW;
	// 屏幕高度
	private int screenH;
	// 缩放尺寸
	private float scale = 0.04f;
	// touchView
	private TouchView tv;
	// Touch事件
	private View.OnTouchListener mOnTouchListener;
	/**
	 * Set by onTouchEvent to NONE, DRAG or ZOOM; only ZOOM makes a move event scale the view.
	 */
	private int mode = 0;
	// 触摸模式及缩放方向
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * BIGGER and SMALLER are passed to TouchView.setScale as the zoom direction.
	 */
	static final int BIGGER = 3;
	static final int SMALLER = 4;

	/**
	 * Finger spacing at the last applied zoom step, not at the gesture start.
	 */
	private float beforeLenght;
	private float afterLenght;

	public ViewScroll(Context context) {
		super(context);
	}

	/**
	 * Direction index 1 to 4, kept by rotate; the cache slot used is direct - 1, and 1 is the
	 * unrotated image.
	 */
	int direct = 1;

	public ViewScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static int getImgHeight() {
		return imgH;
	}

	public static int getImgWidth() {
		return imgW;
	}

	/**
	 * Needs start to have set bmpArray, tv, img and the screen size.
	 */
	private void init() {
		// Each direction's rotated bitmap is built once and reused when the user rotates back to
		// it.
		if (bmpArray[direct - 1] == null) {
			resizeBitmap = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
					img.getHeight(), matrix, true);
			bmpArray[direct - 1] = resizeBitmap;
		} else {
			resizeBitmap = bmpArray[direct - 1];
		}
		image = new BitmapDrawable(resizeBitmap);
		tv.setImageDrawable(image);
		imgW = resizeBitmap.getWidth();
		imgH = resizeBitmap.getHeight();

		// The longer side is capped to the screen and the other scaled by the same ratio, then
		// both shrink again if the short side still overflows; a 2000x1000 image on a 1000x800
		// screen gives 1000x500.
		if (imgW > imgH) {
			layout_w = imgW > screenW ? screenW : imgW;
			layout_h = imgW > screenW ? (int) (imgH * ((float) screenW / imgW))
					: imgH;
			if (layout_h > screenH) {
				layout_w = (int) (layout_w * ((float) screenH / layout_h));
				layout_h = screenH;
			}
		} else {
			layout_w = imgH > screenH ? (int) (imgW * ((float) screenH / imgH))
					: imgW;
			layout_h = imgH > screenH ? screenH : imgH;
			if (layout_w > screenW) {
				layout_h = (int) (layout_h * ((float) screenW / layout_w));
				layout_w = screenW;
			}
		}
		Debug.println(layout_w);
		Debug.println(layout_h);
		Debug.println(layout_w == screenW ? 0 : (screenW - layout_w) / 2);
		Debug.println(layout_h == screenH ? 0 : (screenH - layout_h) / 2);
		// Centred horizontally only; the top offset is 0, so the view sits at the top.
		tv.setLayoutParams(new AbsoluteLayout.LayoutParams(layout_w, layout_h,
				layout_w == screenW ? 0 : (screenW - layout_w) / 2,
				0));

	}

	// 计算两指间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			// Two fingers must be more than 10 px apart to enter zoom mode.
			if (spacing(ev) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				Log.i(TAG, "tv.getWidth() = " + tv.getWidth());
				if (spacing(ev) > 10f) {
					afterLenght = spacing(ev);
					float gapLenght = afterLenght - beforeLenght;
					if (gapLenght == 0) {
						break;
					} else if (Math.abs(gapLenght) > 5f) {
						if (gapLenght > 0) {
							// 放大
							if (tv.getWidth() < imgW * 3) {
								tv.setScale(scale, BIGGER);
							}
						} else {
							// 缩小
							if (imgW >= screenW && tv.getWidth() > screenW) {
								tv.setScale(scale, SMALLER);
							} else if (tv.getWidth() > imgW) {
								tv.setScale(scale, SMALLER);
							}
						}
						beforeLenght = afterLenght;
					}
				}
			}
			break;
		}
		return true;
	}

	public void rotate(boolean clockWise) {
		if (!clockWise) {
			degree += 90;
			matrix.setRotate(degree);
		} else {
			degree -= 90;
			matrix.setRotate(degree);
		}

		// Java's % keeps the sign of degree, so negative angles use the else branch; degree -90
		// gives 90 there and direct 4, the same as +270. A degree of 0 also lands there and gives
		// direct 1.
		if (degree % 360 > 0) {
			switch (degree % 360) {
			case 0:
				direct = 1;
				break;
			case 90:
				direct = 2;
				break;
			case 180:
				direct = 3;
				break;
			case 270:
				direct = 4;
				break;
			}
		} else {
			switch (-(degree % 360)) {
			case 0:
				direct = 1;
				break;
			case 90:
				direct = 4;
				break;
			case 180:
				direct = 3;
				break;
			case 270:
				direct = 2;
				break;
			}
		}
		init();
	}

	// 初始化
	public void start(Context con, Bitmap tempimg) {
		// Clears the old view and cache so rotations of a previous bitmap are not reused.
		removeAllViews();
		bmpArray = new Bitmap[4];
		// The context is cast to Activity, so it must be one.
		screenW = ((Activity) con).getWindowManager().getDefaultDisplay()
				.getWidth();
		screenH = ((Activity) con).getWindowManager().getDefaultDisplay()
				.getHeight();

		tv = new TouchView(con, screenW, screenH - 300);
		img = tempimg;
		init();
		Log.i(TAG, "img.getWidth() = " + img.getWidth());

		addView(tv);
	}

	// zoomOut为true时放大，为false时缩小
	public void zoomImg(boolean zoomOut) {
		// Buttons use a 0.2 step; the pinch uses 0.04.
		if (zoomOut) {
			if (tv.getWidth() < imgW * 3) {
				tv.setScale(0.2f, BIGGER);
			}
		} else {
			if (imgW >= screenW && tv.getWidth() > screenW) {
				tv.setScale(0.2f, SMALLER);
				// Once the width drops below the screen, the view is set back to its fitted size
				// and centred on both axes.
				if (tv.getWidth() < screenW) {
					if (imgW > imgH) {
						layout_w = imgW > screenW ? screenW : imgW;
						layout_h = imgW > screenW ? (int) (imgH * ((float) screenW / imgW))
								: imgH;
					} else {
						layout_w = imgH > screenH ? (int) (imgW * ((float) screenH / imgH))
								: imgW;
						layout_h = imgH > screenH ? screenH : imgH;
					}
					tv.setLayoutParams(new AbsoluteLayout.LayoutParams(
							layout_w,
							layout_h,
							layout_w == screenW ? 0 : (screenW - layout_w) / 2,
							layout_h == screenH ? 0 : (screenH - layout_h) / 2));
				}
			} else if (imgW < screenW && tv.getWidth() > imgW) {
				tv.setScale(0.2f, SMALLER);
				// Below the image's own width the view returns to its native size, capped by the
				// screen.
				if (tv.getWidth() < imgW) {
					int w = imgW > screenW ? screenW : imgW;
					int h = imgH > screenH ? screenH : imgH;
					tv.setLayoutParams(new AbsoluteLayout.LayoutParams(
							w,
							h,
							w == screenW ? 0 : (screenW - w) / 2,
							h == screenH ? 0 : (screenH - h) / 2));
				}
			}
			tv.resetPosition();
		}
	}
}
