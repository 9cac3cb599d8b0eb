package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvatia.android.bcr.other.ImageUtil;

/**
 * A card image, decoded at the size of the view and turned by the stored angle.
 */
public class BizcardImageView extends ImageView {

	private Bitmap mBitmap;
	private int mWidth = 0;
	private int mHeight = 0;

	public BizcardImageView(Context context) {
		super(context);
	}

	public BizcardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void load(String path, int degrees) {
		load(path, degrees, mWidth, mHeight);
	}

	public void load(String path, int degrees, int width, int height) {
		release();
		if (path == null) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = width > 0 && height > 0
				? ImageUtil.computeSampleSize(opts, Math.min(width, height), width * height) : 1;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return;
		}
		if (degrees % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (turned != bitmap) {
				bitmap.recycle();
			}
			bitmap = turned;
		}
		mBitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public void release() {
		setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
