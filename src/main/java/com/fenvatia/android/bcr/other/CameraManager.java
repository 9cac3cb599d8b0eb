package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.Debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera of the camera screen. A shot is focused, taken and stored as a new JPEG in the images
 * directory; the handler then gets what 1 with the image name, or what 0 when it failed.
 */
public class CameraManager {

	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_AUTO,
			Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF };

	private final Handler mHandler;
	private Camera mCamera;

	public CameraManager(Context context, Handler handler) {
		mHandler = handler;
	}

	public void openCamera(SurfaceHolder holder) throws IOException {
		if (mCamera == null) {
			mCamera = Camera.open();
			if (mCamera == null) {
				throw new IOException("no camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
	}

	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Takes the supported preview size closest to the surface.
	 */
	public void setPreviewSize(int width, int height) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (Math.abs(size.width - width) + Math.abs(size.height - height)
					< Math.abs(best.width - width) + Math.abs(best.height - height)) {
				best = size;
			}
		}
		params.setPreviewSize(best.width, best.height);
		mCamera.setParameters(params);
	}

	public void initDisplay() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	public void requestFocuse() {
		if (mCamera == null) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			public void onAutoFocus(boolean success, Camera camera) {
				camera.takePicture(null, null, mJpegCallback);
			}
		});
	}

	private final Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			if (data == null || data.length == 0) {
				mHandler.sendEmptyMessage(0);
				return;
			}
			String name = FileUtil.newImageName();
			try {
				FileOutputStream out = new FileOutputStream(App.getImagePath(name));
				try {
					out.write(data);
				} finally {
					out.close();
				}
				mHandler.obtainMessage(1, name).sendToTarget();
			} catch (IOException e) {
				Debug.e("CameraManager", e);
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Focuses on the touched spot: a 100 x 100 area in the camera's -1000..1000 coordinates.
	 */
	public void requestFocusArea(MotionEvent event, SurfaceView view) {
		if (mCamera == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		int x = (int) (event.getX() * 2000 / view.getWidth()) - 1000;
		int y = (int) (event.getY() * 2000 / view.getHeight()) - 1000;
		x = Math.max(-950, Math.min(950, x));
		y = Math.max(-950, Math.min(950, y));
		List<Camera.Area> areas = new ArrayList<Camera.Area>();
		areas.add(new Camera.Area(new Rect(x - 50, y - 50, x + 50, y + 50), 1000));
		Camera.Parameters params = mCamera.getParameters();
		params.setFocusAreas(areas);
		mCamera.setParameters(params);
		mCamera.autoFocus(null);
	}

	public boolean isSupportFlash(String mode) {
		if (mCamera == null) {
			return false;
		}
		List<String> modes = mCamera.getParameters().getSupportedFlashModes();
		return modes != null && modes.contains(mode);
	}

	public String getDefaultFlashMode() {
		for (String mode : FLASH_MODES) {
			if (isSupportFlash(mode)) {
				return mode;
			}
		}
		return Camera.Parameters.FLASH_MODE_OFF;
	}

	/**
	 * The supported mode after cur in the order auto, on, off; null when none is supported.
	 */
	public String getNextFlashMode(String cur) {
		int start = 0;
		for (int i = 0; i < FLASH_MODES.length; i++) {
			if (FLASH_MODES[i].equals(cur)) {
				start = i + 1;
			}
		}
		for (int i = 0; i < FLASH_MODES.length; i++) {
			String mode = FLASH_MODES[(start + i) % FLASH_MODES.length];
			if (isSupportFlash(mode)) {
				return mode;
			}
		}
		return null;
	}

	public void setCameraFlashMode(String mode) {
		if (isSupportFlash(mode)) {
			Camera.Parameters params = mCamera.getParameters();
			params.setFlashMode(mode);
			mCamera.setParameters(params);
		}
	}

	public boolean isSupportFocusArea() {
		return mCamera != null && mCamera.getParameters().getMaxNumFocusAreas() > 0;
	}
}
