/*
 * Runs a full-screen capture screen on the old Camera API that stores one image at the Uri given
 * as the launching Intent's data, then returns that Uri as the result. Intent extras choose the
 * orientation, a rectangle or face overlay, the starting camera and whether a gallery pick is
 * offered. The camera opens in surfaceCreated, is configured by setCameraParams, is reopened by
 * resetCamera after flash or camera switches, and is released on every pause. A shot goes through
 * onPictureTaken, which writes the bytes, freezes the preview and enables the OK button; a gallery
 * pick is copied to the same Uri instead.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.luminous.pick.CustomGalleryActivity;
import com.telvanex.webview.util.DisplayUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.UiUtils;
import com.telvanex.webview.util.media.CamParaUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class JcCameraActivity extends Activity implements OnClickListener {
    /**
     * Null while released. It is opened by surfaceCreated or resetCamera and nulled by
     * releaseCamera, so the zoom listener checks it before use.
     */
    private Camera mCamera = null;
    private CameraSurfaceView mCameraSurfaceView = null;
    private ImageButton captureBTN = null;
    private ImageButton okBTN = null;
    private ImageButton changeBTN = null;
    private ImageButton dgBTN = null;
    private SeekBar zoomSB = null;
    private SurfaceHolder mHolder;
    /**
     * Index passed to Camera.open. Only index 0 gets autofocus before shooting and the flash
     * settings, and the switch button toggles between 0 and 1 only.
     */
    private int mCameraId = 0;
    /**
     * Toggled by the flash button and read only in setCameraParams, where it has an effect only
     * when mCameraId is 0.
     */
    private boolean mLightOn = false;
    private boolean mIsLandScape = true;// isLandScape  默认横屏
    private boolean mHaveRect = true;// haveRect 默认矩形
    private boolean mCaptureFace = false;// captureFace 默认false
    public static final String PARAM_ISLANDSCAPE = "isLandScape";
    public static final String PARAM_HAVERECT = "haveRect";
    public static final String PARAM_CAPTUREFACE = "captureface";// 捕获人脸

    // 最小宽度
    private static int photoMinWidth = 1000;

    private FocusRect focusRect = null;
    private CaptureFaceView captureFaceView = null;
    private FrameLayout cameraView = null;
    /**
     * Destination for the captured or picked image, read from the Intent data. When null, nothing
     * is written, yet OK still returns RESULT_OK with a null data Uri.
     */
    private Uri jcCameraUri;

    /**
     * True only for the duration of the resetCamera call made by a switch click, telling it to
     * release and reopen the camera and to reattach the preview surface.
     */
    private boolean cameraIdChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // window设置（隐藏标题栏、状态栏）
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 全屏显示
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);// 半透明

        // 获取参数
        mIsLandScape = getIntent().getBooleanExtra(PARAM_ISLANDSCAPE, true);
        mHaveRect = getIntent().getBooleanExtra(PARAM_HAVERECT, false);
        mCaptureFace = getIntent().getBooleanExtra(PARAM_CAPTUREFACE, false);
        selectable = getIntent().getBooleanExtra(PARAM_SELECTABLE, true);
        // 根据参数设置父布局
        if (mIsLandScape) {// 横屏
            // The orientation is locked before the layout is chosen, and the two layouts must
            // share the view ids looked up below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.a_camera);
        } else {// 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.a_camera_portrait);
        }
        // photoMinWidth is static, so it is set on every launch from the rectangle flag.
        if (mHaveRect) {
            // Used as the minimum picture width passed to getPropSize in setCameraParams.
            photoMinWidth = 2000;
        } else {
            photoMinWidth = 1000;
        }
        captureBTN = (ImageButton) findViewById(R.id.captureBTN);
        okBTN = (ImageButton) findViewById(R.id.okBTN);
        changeBTN = (ImageButton) findViewById(R.id.changeBTN);
        dgBTN = (ImageButton) findViewById(R.id.dgBTN);
        zoomSB = (SeekBar) findViewById(R.id.zoomSB);
        selImgIV = (ImageView) findViewById(R.id.selImgIV);

        if (selectable) {
            selImgIV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhoto();
                }
            });
            // The thumbnail shows the latest photo from ImageUtil and opens the gallery picker
            // when tapped.
            selImgIV.setImageBitmap(ImageUtil.getLastestPhoto(this));
        } else {
            selImgIV.setVisibility(View.INVISIBLE);
        }

        cameraView = (FrameLayout) findViewById(R.id.cameraView);

        changeBTN.setOnClickListener(this);
        okBTN.setOnClickListener(this);
        captureBTN.setOnClickListener(this);
        dgBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLight(v);
            }
        });

        if (zoomSB != null) {
            zoomSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (mCamera != null) {
                        Parameters mParams;
                        mParams = mCamera.getParameters();
                        // Progress is used directly as the zoom index. setCameraParams sets the
                        // bar's maximum to getMaxZoom, which keeps progress within the supported
                        // range.
                        mParams.setZoom(progress);
                        mCamera.setParameters(mParams);
                    }
                }
            });
        }

        jcCameraUri = getIntent().getData();

        // 前置 or 后置
        mCameraId = getIntent().getIntExtra("cameraId", 0);

        // With one camera the index is forced to 0 and switching is disabled, so an extra of 1
        // cannot reach Camera.open.
        if (Camera.getNumberOfCameras() <= 1) {
            mCameraId = 0;
            changeBTN.setEnabled(false);
        }

        // Only the views are built here. The camera itself opens in surfaceCreated once the
        // surface view's surface exists.
        initCamera();
    }

    // 触发闪光灯
    private void openLight(View v) {
        mLightOn = !mLightOn;
        if (mLightOn) {
            dgBTN.setImageResource(R.drawable.shine_action);
        } else {
            dgBTN.setImageResource(R.drawable.no_shine_action);
        }
        // Flash mode is applied only inside setCameraParams, so toggling it needs resetCamera to
        // reapply the parameters.
        resetCamera();
    }


    private ImageView selImgIV;
    private boolean selectable = true;
    /**
     * 从相册中选地
     **/
    private static final int REQUEST_CODE_SELECT_PHOTO = 1001;
    public static final String PARAM_SELECTABLE = "selectable";

    /**
     * Chooses picture and preview sizes for the screen ratio, resizes the preview container, sets
     * focus and flash for camera 0 and output rotation for portrait, and sets the zoom range. It
     * then commits everything in one setParameters call. The picture size uses photoMinWidth as
     * its minimum width and the preview size uses 600.
     */
    private void setCameraParams(Parameters mParams) {

        // 照片尺寸
        List<Size> pictureSizeList = mParams.getSupportedPictureSizes();
        // 预览尺寸
        List<Size> previewSizeList = mParams.getSupportedPreviewSizes();
        // 屏幕比率
        float screenRate = 0f;
        if (mIsLandScape) {
            screenRate = DisplayUtil.getScreenRate(JcCameraActivity.this);
        } else {
            // Portrait always uses a fixed 4:3 ratio, the float nearest 4/3, instead of the screen
            // ratio.
            screenRate = 1.3333334f;
        }
        // 照片选择值
        Size property = CamParaUtil.getInstance().getPropSize(pictureSizeList, screenRate, photoMinWidth);
        // 预览图选择值
        Size previewProperty = CamParaUtil.getInstance().getPropSize(previewSizeList, screenRate, 600);
        // 设置照片尺寸
        mParams.setPictureSize(property.width, property.height);
        // 设置预览图尺寸
        mParams.setPreviewSize(previewProperty.width, previewProperty.height);
        // 根据预览图尺寸调整camera view的大小
        final Point cameraViewSize = CamParaUtil.getInstance().getOptimizedSize(this, previewProperty);
        // Posted so that the layout change runs on the UI thread after the current pass. In
        // portrait, width and height are swapped.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams fl_params = cameraView.getLayoutParams();
                if (mIsLandScape) {
                    fl_params.width = cameraViewSize.x;
                    fl_params.height = cameraViewSize.y;
                } else {
                    fl_params.width = cameraViewSize.y;
                    fl_params.height = cameraViewSize.x;
                }
                cameraView.setLayoutParams(fl_params);
            }
        });
        Log.i("testphotosize_picsize", String.format("width=%d,height=%d", property.width, property.height));
        // 聚焦与闪光灯设置
        if (mCameraId == 0) {
            if (mLightOn) {
                // 自动聚焦
                mParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                // 闪光灯常亮
                if (Build.MODEL.contains("TCL S950")) {
                    mParams.setFlashMode(Parameters.FLASH_MODE_AUTO);
                } else if (Build.MODEL.contains("GT-N7000")) {//三星note1
                    mParams.setFlashMode(Parameters.FLASH_MODE_OFF);
                } else {
                    mParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
                }
            } else {
                // 关闭闪光灯
                mParams.setFlashMode(Parameters.FLASH_MODE_OFF);
            }
            Log.i("手机型号", "" + Build.MODEL);
        }
        if (!mIsLandScape) {
            if (mCameraId == 0) {
                // Sets the JPEG rotation used in portrait: 90 for camera 0 and 270 for the other
                // camera.
                mParams.setRotation(90);
            } else {
                mParams.setRotation(270);
            }
        }
        if (zoomSB != null) {
            zoomSB.setMax(mParams.getMaxZoom());
        }
        mCamera.setParameters(mParams);
    }

    @Override
    public void onClick(View v) {

        if (v == captureBTN) {
            // A disabled OK button means the live preview is showing, so the click shoots. An
            // enabled one means a taken photo is on screen, so the click discards it and restarts
            // the preview through resetCamera.
            if (!okBTN.isEnabled()) {
                try {
                    if (mCameraId == 0) {
                        // Camera 0 shoots only after a successful autofocus. The other camera
                        // shoots at once, without focusing.
                        mCamera.autoFocus(mAutoFocusCallback);
                    } else {
                        mCamera.takePicture(null, null, mPictureCallback);
                    }
                } catch (Exception e) {
                    UiUtils.showToast(this, "聚焦失败，请重新拍摄");
                }
            } else {
                resetCamera();
            }
        } else if (v == okBTN) {
            Intent intent = new Intent();
            // jcCameraUri already holds the written image, or null if none was given.
            intent.setData(jcCameraUri);
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == changeBTN) {
            // Only indices 0 and 1 are used. A device with more cameras never reaches the others
            // through this button.
            mCameraId = mCameraId == 0 ? 1 : 0;
            cameraIdChanged = true;
            resetCamera();
            // Cleared immediately, so later resetCamera calls from the flash or retake paths reuse
            // the open camera.
            cameraIdChanged = false;
        } else if (v == mCameraSurfaceView) {
            try {
                // Tapping the preview only refocuses. A failure, for example while the camera is
                // being released, is ignored.
                mCamera.autoFocus(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the preview and reopens the camera only on a switch or when none is open. It then
     * reapplies all parameters, restarts the preview and returns the buttons to capture mode.
     */
    private void resetCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }

        if (cameraIdChanged || mCamera == null) {
            releaseCamera();
            mCamera = Camera.open(mCameraId);
        }
        Parameters mParams = mCamera.getParameters();
        setCameraParams(mParams);
        mCamera.startPreview();

        // A freshly opened camera has no display surface or orientation yet, so both are set here.
        // If setPreviewDisplay fails, the method returns without resetting the buttons.
        if (cameraIdChanged) {
            try {
                if (!mIsLandScape) {
                    mCamera.setDisplayOrientation(90);
                }
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        okBTN.setEnabled(false);
        captureBTN.setImageResource(R.drawable.capture_action);
    }

    @SuppressWarnings("resource")
    private void initCamera() {
        // Clears the container and adds the surface view, whose callback opens the camera, with
        // the overlay on top of it. If both flags are set, the rectangle wins and the face view is
        // not added.
        cameraView.removeAllViews();
        mCameraSurfaceView = new CameraSurfaceView(this);
        mHolder = mCameraSurfaceView.getHolder();
        mCameraSurfaceView.setOnClickListener(this);
        cameraView.addView(mCameraSurfaceView);
        if (mHaveRect) {
            focusRect = new FocusRect(this);
            cameraView.addView(focusRect);
        } else if (mCaptureFace) {
            captureFaceView = new CaptureFaceView(this);
            cameraView.addView(captureFaceView);
        }
        // A disabled OK button marks capture mode, which onClick reads to decide between shooting
        // and retaking.
        okBTN.setEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause. surfaceCreated or onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceCreated is not called again while the surface stays valid, so the camera is reopened here.
        if (mCamera == null && mHolder != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
            mCameraSurfaceView.surfaceCreated(mHolder);
        }
    }

    /**
     * Safe to call twice, because the field is nulled after release.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // On a failed focus no picture is taken and the screen stays in capture mode until the
            // user presses the button again.
            if (success) {
                camera.takePicture(null, null, mPictureCallback);
            }
        }
    };

    private PictureCallback mPictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            boolean failed = false;
            if (jcCameraUri != null) {
                if (mHaveRect) {
                    OutputStream imageFileOs = null;
                    try {
                        // Decodes the full JPEG and keeps the centre 60% of the width and 50% of
                        // the height. For a 4000x3000 photo: x=800, y=750, width=2400,
                        // height=1500, re-encoded as JPEG at quality 85. Decoding the whole photo
                        // is what can raise the OutOfMemoryError handled below.
                        Bitmap origPhoto = BitmapFactory.decodeByteArray(data, 0, data.length);
                        int width = (int) (origPhoto.getWidth() * .6);
                        int height = (int) (origPhoto.getHeight() * .5);
                        int x = (int) ((origPhoto.getWidth() * .4 / 2));
                        int y = (int) ((origPhoto.getHeight() * .5 / 2));
                        imageFileOs = getContentResolver().openOutputStream(jcCameraUri);

                        Bitmap bitmap = Bitmap.createBitmap(origPhoto, x, y, width, height);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, imageFileOs);
                        bitmap.recycle();
                        imageFileOs.flush();
                        imageFileOs.close();
                        origPhoto.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        failed = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    } catch (OutOfMemoryError e) {
                        failed = true;
                        if (JcCameraActivity.this == null) {
                            return;
                        }
                        UiUtils.showToast(JcCameraActivity.this, "内存不足，请尝试清理内存或重启系统");
                    } finally {
                        // Runs on every outcome, so the stream is also closed when compress or
                        // flush throws.
                        closeQuietly(imageFileOs);
                    }
                } else {
                    OutputStream imageFileOs;
                    try {
                        imageFileOs = getContentResolver().openOutputStream(jcCameraUri);
                        // Without the rectangle, the camera's JPEG bytes are written unchanged.
                        imageFileOs.write(data);
                        imageFileOs.flush();
                        imageFileOs.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        failed = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    } catch (OutOfMemoryError e) {
                        failed = true;
                        UiUtils.showToast(JcCameraActivity.this, "内存不足，请尝试清理内存或重启系统");
                    }
                }
            }

            // A failed write returns to capture mode instead of offering the unsaved photo.
            if (failed) {
                // resetCamera restarts the preview and disables OK, so the user can shoot again.
                resetCamera();
                return;
            }

            // Reached also when jcCameraUri is null. The preview freezes on the shot, OK becomes
            // available, and the capture button turns into cancel, which onClick treats as a
            // retake.
            mCamera.stopPreview();
            okBTN.setEnabled(true);
            captureBTN.setImageResource(R.drawable.cancel_action);
        }
    };

    @SuppressWarnings("deprecation")
    private class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder = null;

        public CameraSurfaceView(Context context) {
            super(context);
            holder = getHolder();
            holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
            Log.i("testcamera", "surfaceChanged");
            if (mHolder.getSurface() == null) {
                return;
            }
            try {
                // The preview may not be running yet, so an exception from stopping it is ignored
                // before the surface is reattached and the preview restarted.
                mCamera.stopPreview();
            } catch (Exception e) {

            }
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            Log.i("testcamera", "surfaceCreated");
            try {
                // If opening fails, an alert is shown and mCamera stays null, so the parameter and
                // preview steps below are skipped.
                mCamera = Camera.open(mCameraId);
            } catch (Exception e) {
                e.printStackTrace();
                UiUtils.showAlertDidalog(JcCameraActivity.this, "提示", "获取摄像头服务失败，请检查这部手机的摄像头是否正常工作。");
                return;
            }

            Parameters mParams = mCamera.getParameters();
            setCameraParams(mParams);

            // 浏览图画表面
            try {
                if (!mIsLandScape) {
                    // Portrait rotates the preview by 90 degrees before it is attached and
                    // started.
                    mCamera.setDisplayOrientation(90);
                }
                mCamera.setPreviewDisplay(surfaceholder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            // Nothing is released here. onPause owns releasing the camera.
            Log.i("testcamera", "surfaceDestroyed");
        }

    }

    private void selectPhoto() {
        Intent intent = new Intent(this, CustomGalleryActivity.class);
        // The result comes back in onActivityResult under REQUEST_CODE_SELECT_PHOTO.
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            // resultCode is not checked. Any returned Intent is handled using its single_path
            // extra, while a null Intent leaves this screen open.
            if (data != null) {
                String id = data.getStringExtra("single_path");
                handleSelectedPhoto(id);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies the chosen file to jcCameraUri in 1 KB chunks. RESULT_CANCELED is returned when the
     * copy fails.
     */
    private void handleSelectedPhoto(String photoPath) {
        // Without a destination Uri nothing is written, as on the camera path.
        if (jcCameraUri != null) {
            FileInputStream fis = null;
            OutputStream fos = null;
            try {
                File f = new File(photoPath);
                fis = new FileInputStream(f);
                fos = getContentResolver().openOutputStream(jcCameraUri);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file. Each write uses len because the last chunk is
                // usually partial: a 2500-byte file is copied as 1024, 1024 and 452 bytes.
                while ((len = fis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fis.close();
                fos.close();

            } catch (java.io.IOException e) {
                // On a failed copy the screen finishes with RESULT_CANCELED and no data, skipping
                // the RESULT_OK below.
                Log.e("copyFile", "copyFile: " + e.getMessage(), e);
                setResult(RESULT_CANCELED);
                finish();
                return;
            } finally {
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }

        Intent intent = new Intent();
        intent.setData(jcCameraUri);
        setResult(RESULT_OK, intent);
        finish();
    }

}
