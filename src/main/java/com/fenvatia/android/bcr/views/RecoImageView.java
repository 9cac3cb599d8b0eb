/*
 * Keeps the path of an image file and, on request, decodes it again in a downsampled form and
 * compresses it into a JPEG byte array. setImagePath must run before getIconByte, because decoding
 * reads imagePath. The original dimensions are cached in widthOrg and heightOrg after a first
 * decode that reads only the bounds, and they stay cached across setImagePath calls. Bitmaps are
 * held through soft references and are recycled when released, including from finalize.
 */
package com.fenvatia.android.bcr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.other.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class RecoImageView extends ImageView {
	
	private int widthOrg = 0;
	private int heightOrg = 0;

	private String imagePath;
	private int width = 0;
	private int height = 0;

	private int angle;
	private Rect corpRect;

	private SoftReference<Bitmap> bitmapView;
	private SoftReference<Bitmap> bitmapTemp;

	public RecoImageView(Context context) {
		super(context);
	}

	public RecoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public RecoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void finalize() throws Throwable {
		releaseRes();
		super.finalize();
	}

	// 得到压缩后转换为byte[]的图片
	public byte[] getIconByte() {
		Debug.println("getIconByte()");
		
		// A zero here means the bounds have not been read yet; inJustDecodeBounds reads only the
		// file header and allocates no pixels.
		if (0 == widthOrg || 0 == heightOrg) {
			// get width and height at first
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(imagePath, options);
			widthOrg = options.outWidth;
			heightOrg = options.outHeight;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Fresh options carry the cached original size, so computeSampleSize can work from it
		// without decoding again.
		options.outWidth = widthOrg;
		options.outHeight = heightOrg;
		
		// use the larger of the two sample sizes
		int size1 = ImageUtil.computeSampleSize(options, 60, 4800);
		int size2 = ImageUtil.computeSampleSize(options, 80, 4800);
		// The larger sample size gives the smaller bitmap; if the two calls return 2 and 4,
		// inSampleSize is 4, and a 1600x1200 image decodes to about 400x300.
		options.inSampleSize = (size1 > size2) ? size1 : size2;
		
		Debug.println("options.inSampleSize = " + options.inSampleSize);
		
		options.inJustDecodeBounds = false;
		Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
		// A missing or undecodable file yields null; the temporary reference is cleared and the
		// caller gets null.
		if (null == decoded) {
			bitmapTemp = null;
			return null;
		}
		bitmapTemp = new SoftReference<Bitmap>(decoded);
		
		Debug.println("options.outWidth=" + options.outWidth + " <--> options.outHeight=" + options.outHeight);

		// convert bitmap to byte[]
		try {
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100 adds as little JPEG loss as possible on top of the downsampling.
			bitmapTemp.get().compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
			
			return stream.toByteArray();
			
		} catch (IOException e) {
			Debug.e("", e);
		} finally {
			// The finally block runs after the byte array is built, so the bitmap is recycled once
			// its bytes are copied out, and also when compression throws.
			bitmapTemp.get().recycle();
			bitmapTemp = null;
		}
		
		// Reached only after an IOException was caught.
		return null;
	}

	/*
	 * release resources, i.e. bitmapView in view
	 */
	public void releaseRes() {
		// recycle frees the pixel memory, and dropping the reference then makes any later call
		// skip this block.
		if (null != bitmapView && !bitmapView.get().isRecycled()) {
			bitmapView.get().recycle();
			bitmapView = null;
		}
	}

	public void setImageAngleCrop(int angle, Rect rect) {
		Debug.println("setImageAngleCrop()");
		
		// Only records the values; this call changes and redraws no bitmap.
		this.angle = angle;
		corpRect = rect;
	}

	public void setImagePath(String path, int width, int height) {
		// The old bitmap is freed before the path changes, so its memory is not held alongside a
		// new image.
		releaseRes(); // set new image, clear memory firstly

		imagePath = path;
		this.width = width;
		this.height = height;
	}
}
