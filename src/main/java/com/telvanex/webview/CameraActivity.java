/*
 * Runs a full-screen camera screen that takes a photo with android.hardware.Camera, or lets the
 * user pick one from a gallery, and writes the result to the path passed in
 * MediaStore.EXTRA_OUTPUT. Intent extras set the orientation, the starting camera id, and whether
 * a guide rectangle or a face overlay is drawn over the preview; the rectangle also raises the
 * minimum picture width and crops the saved image. The preview surface's surfaceCreated callback
 * opens the camera, resetCamera and setCameraParams reapply settings after a torch, camera or
 * retake change, onPause releases it, and onResume reopens it if the surface survived. After a
 * capture the preview freezes and OK is enabled; pressing capture again restarts the preview
 * instead of shooting.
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
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.fenvatia.android.bcr.other.FileUtil;
import com.telvanex.webview.util.DisplayUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.UiUtils;
import com.telvanex.webview.util.media.CamParaUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends Activity implements OnClickListener {
    /**
     * Null whenever no camera is held: it is set by surfaceCreated or resetCamera and cleared only
     * by releaseCamera, so it is also null after a failed open.
     */
    private Camera mCamera = null;
    private CameraSurfaceView mCameraSurfaceView = null;
    /**
     * Holder of mCameraSurfaceView, set in initCamera; resetCamera and onResume use it to reattach
     * the preview.
     */
    private SurfaceHolder mHolder;

    /**
     * Destination file taken from EXTRA_OUTPUT; when it is null a capture writes nothing, but the
     * screen still switches to the captured state.
     */
    private String mImageOutputPath = null;
    /**
     * Camera 0 is the only id that gets flash handling, autofocus before shooting and a JPEG
     * rotation of 90 in portrait; changeBTN toggles the id between 0 and 1.
     */
    private int mCameraId=0;
    /**
     * Torch state, applied only to camera 0 the next time setCameraParams runs.
     */
    private boolean mLightOn=false;
    private boolean mIsLandScape=true;
    private boolean mHaveRect=true;
    private boolean mCaptureFace=false;
    private ImageButton captureBTN, okBTN,changeBTN,dgBTN;
    private FrameLayout cameraView=null;
    private SeekBar zoomSB;
    /**
     * Static, so it is shared by every instance; onCreate sets it to 2000 when the rectangle is
     * shown and to 1000 otherwise, and it becomes the minimum width passed to getPropSize for the
     * picture size.
     */
    private static int photoMinWidth=1000;
    public static final String PARAM_ISLANDSCAPE="isLandScape";
    public static final String PARAM_HAVERECT="haveRect";
    public static final String PARAM_CAPTUREFACE="captureface";
    private FocusRect focusRect;
    private CaptureFaceView captureFaceView;
    private ImageView selImgIV;
    /**
     * True only while changeBTN is being handled, so resetCamera reopens the camera and attaches
     * the new instance to the preview surface.
     */
    private boolean cameraIdChanged=false;
    private static final int REQUEST_CODE_SELECT_PHOTO=1001;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// A window feature must be requested before any content is set, so this comes ahead of
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Defaults when the extras are absent: landscape, no rectangle, no face overlay.
		mIsLandScape=getIntent().getBooleanExtra(PARAM_ISLANDSCAPE, true);
		mHaveRect=getIntent().getBooleanExtra(PARAM_HAVERECT, false);
		mCaptureFace=getIntent().getBooleanExtra(PARAM_CAPTUREFACE, false);
    	if(mIsLandScape) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		setContentView(R.layout.a_camera);
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		setContentView(R.layout.a_camera_portrait);
    	}
    	// With a rectangle the picture must be at least 2000 wide, because the saved file is
    	// cropped to the central 60 percent of the width.
    	photoMinWidth = mHaveRect ? 2000 : 1000;



        captureBTN = (ImageButton) findViewById(R.id.captureBTN);
        okBTN = (ImageButton) findViewById(R.id.okBTN);
        changeBTN = (ImageButton) findViewById(R.id.changeBTN);
        dgBTN = (ImageButton) findViewById(R.id.dgBTN);
        zoomSB = (SeekBar) findViewById(R.id.zoomSB);
        selImgIV = (ImageView) findViewById(R.id.selImgIV);
        cameraView = (FrameLayout) findViewById(R.id.cameraView);

        changeBTN.setOnClickListener(this);
        okBTN.setOnClickListener(this);
        captureBTN.setOnClickListener(this);
        dgBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraActivity.this.openLight(v);
            }
        });

        selImgIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });

        // The thumbnail of the latest photo doubles as the button that opens the gallery picker.
        selImgIV.setImageBitmap(ImageUtil.getLastestPhoto(this));

        // The seek bar may be absent from the layout, so every use of zoomSB is guarded by a null
        // check.
        if(zoomSB!=null) {
            zoomSB.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Progress is used directly as the zoom index; its maximum is set to
                    // getMaxZoom in setCameraParams, so it stays in range. While the camera is
                    // released, moves are ignored.
                    if(mCamera!=null) {
                        Camera.Parameters mParameters = mCamera.getParameters();
                        mParameters.setZoom(progress);
                        mCamera.setParameters(mParameters);
                    }

                }
            });
        }


        mImageOutputPath = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
        mCameraId = getIntent().getIntExtra("cameraId", 0);
        // With one camera or none, switching is disabled and the id is forced to 0, whatever the
        // extra asked for.
        if(Camera.getNumberOfCameras()<=1) {
            mCameraId=0;
            changeBTN.setEnabled(false);
        }
        // Only the views are built here; the camera itself is opened once the preview surface is
        // created.
        initCamera();
    }

    private void openLight(View view){
        mLightOn=!mLightOn;
        if(mLightOn)
            dgBTN.setImageResource(R.drawable.shine_action);
        else
            dgBTN.setImageResource(R.drawable.no_shine_action);
        // resetCamera restarts the preview and sets the buttons back to capture mode, so toggling
        // the torch after a shot discards the captured state.
        resetCamera();
    }

	/**
	 * 设置相机参数
	 */
    private void setCameraParams(Camera.Parameters parameters) {
        // Picture and preview sizes are both chosen for the same aspect rate: the screen's rate in
        // landscape and a fixed 4:3 in portrait, with minimum widths of photoMinWidth and 600.
        List<Size> picSizes = parameters.getSupportedPictureSizes();//获取所有支持的camera尺寸
        List<Size> previewSizes = parameters.getSupportedPreviewSizes();
        float screenRate= mIsLandScape? DisplayUtil.getScreenRate(this):4f/3;
        final Camera.Size picSize = CamParaUtil.getInstance().getPropSize(picSizes,
                screenRate,photoMinWidth);
        final Camera.Size previewSize = CamParaUtil.getInstance().getPropSize(previewSizes,
                screenRate, 600);
        parameters.setPictureSize(picSize.width, picSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        Point cameraViewSize=CamParaUtil.getInstance().getOptimizedSize(this, previewSize);// 根据屏幕，获取最优的预览尺寸


        // Posted so the resize runs on the UI thread after the current layout pass; in portrait
        // the point's x and y are swapped, so the frame's width takes y.
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams_cameraView= cameraView.getLayoutParams();
                if(mIsLandScape) {
                    layoutParams_cameraView.width= cameraViewSize.x;
                    layoutParams_cameraView.height= cameraViewSize.y;
                } else {
                    layoutParams_cameraView.width= cameraViewSize.y;
                    layoutParams_cameraView.height= cameraViewSize.x;
                }
				cameraView.setLayoutParams(layoutParams_cameraView);
            }
        });

        Log.i("testphotosize_picsize", String.format("width=%d,height=%d", picSize.width,picSize.height));
        // Flash is set only for camera 0; other cameras keep whatever flash mode they report.
        if(mCameraId==0) {
            if(mLightOn) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // Two device models, matched by substring of Build.MODEL, get "auto" or "off"
                // instead of torch mode when the light is on.
                if (Build.MODEL.contains("TCL S950")) {
                    parameters.setFlashMode("auto");
                } else if (Build.MODEL.contains("GT-N7000")) {
                    parameters.setFlashMode("off");
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            Log.i("手机型号", "" + Build.MODEL);
        }

        //竖屏时将拍摄的图片旋转
        if (!mIsLandScape) {
            /**实现图像的正确显示*/
            if (mCameraId == 0) {
                parameters.setRotation(90);
            } else {
                parameters.setRotation(270);
            }
        }
        // The maximum is refreshed on every call because switching cameras can change the zoom
        // range.
        if(zoomSB!=null) zoomSB.setMax(parameters.getMaxZoom());
        // All changes reach the camera only through this single setParameters call, so it must
        // stay last.
        mCamera.setParameters(parameters);
    }
    @Override
    public void onClick(View v) {
        // An enabled OK button means a picture has already been taken, so the capture button then
        // acts as retake.
        if(v==captureBTN) {
            if(!okBTN.isEnabled()) {
				try {
                    // Camera 0 focuses first and shoots from mAutoFocusCallback; other cameras
                    // shoot at once.
                    if(mCameraId==0) {
                        mCamera.autoFocus(mAutoFocusCallback);//然后聚焦后拍摄
                    } else {
                        mCamera.takePicture(null, null, mPictureCallback);//直接拍摄
                    }
				} catch(Exception e) {
					// Any failure, including mCamera being null after a failed open, ends up as
					// this toast.
					UiUtils.showToast(this, "聚焦失败，请重新拍摄");
				}
            } else {
            	resetCamera();
            }
        }
        else if(v==okBTN) {
            // The file was already written in onPictureTaken, so OK only reports success and
            // closes.
            setResult(Activity.RESULT_OK);
            finish();
        }
        else if(v==changeBTN){
            mCameraId=mCameraId==0?1:0;
            cameraIdChanged=true;
            resetCamera();
            cameraIdChanged=false;
        }
        else if(v==mCameraSurfaceView) {
            try {
                mCamera.autoFocus(null);
            } catch(Exception e) {

            }
        }
    }

    private void resetCamera() {
		// The preview is stopped before parameters such as the preview size are changed, because
		// the camera rejects some of them while previewing.
		if(mCamera!=null) {
			/**停止预览*/
			mCamera.stopPreview();
		}

        // An existing camera is reused unless the id changed; any held camera is released first so
        // only one instance is ever open.
        if(cameraIdChanged || mCamera == null) {
            releaseCamera();
            mCamera = Camera.open(mCameraId);
        }

		/**获取camera的parameter实例*/
		Camera.Parameters mParameters = mCamera.getParameters();
		setCameraParams(mParameters);
		mCamera.startPreview();// 预览
        // A newly opened camera has no surface or display orientation yet, so both are set here; a
        // reused camera keeps its own.
        if(cameraIdChanged)
		{
            try {
                if(!mIsLandScape) mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(mHolder);  //set the surface to be used for live preview
            } catch (IOException exception) {
                exception.printStackTrace();
                // On failure the method returns early and the buttons stay as they were.
                return;
            }
        }
		okBTN.setEnabled(false);
		captureBTN.setImageResource(R.drawable.capture_action);
    }

    /**
     * 初始化摄像头
     */
    private void initCamera() {
    	// The surface view is added first and any overlay after it, so the overlay draws on top;
    	// the rectangle wins when both flags are set.
    	cameraView.removeAllViews();
    	mCameraSurfaceView=new CameraSurfaceView(this);
    	mHolder=mCameraSurfaceView.getHolder();
    	mCameraSurfaceView.setOnClickListener(this);
    	cameraView.addView(mCameraSurfaceView);
    	if(mHaveRect) {
			focusRect = new FocusRect(this);
			cameraView.addView(focusRect);
    	} else if(mCaptureFace) {
			captureFaceView = new CaptureFaceView(this);
			cameraView.addView(captureFaceView);
		}
        okBTN.setEnabled(false);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released whenever the activity pauses. surfaceCreated or onResume opens it again.
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// surfaceCreated is not called again while the surface stays valid, so the camera is reopened here.
		if(mCamera==null && mHolder!=null && mHolder.getSurface()!=null && mHolder.getSurface().isValid()) {
			// Calling surfaceCreated directly reopens and configures the camera the same way as
			// the first time the surface was created.
			mCameraSurfaceView.surfaceCreated(mHolder);
		}
	}

	private class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder holder = null;
        public CameraSurfaceView(Context context) {
            super(context);
            holder = this.getHolder() ;// 获取holder
        	holder.addCallback(this);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("testcamera", "surfaceChanged");
            if (mHolder.getSurface() != null) {
				try {
					mCamera.stopPreview();
				} catch (Exception e) {
				}
				try {
					mCamera.setPreviewDisplay(mHolder); // 通过surfaceview显示取景画面
					mCamera.startPreview();// 开始预览
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i("testcamera", "surfaceCreated");
            try {
                // On failure an alert is shown and mCamera stays null; later calls on it are
                // either guarded or caught.
                mCamera = Camera.open(mCameraId);
            } catch(Exception e) {
                e.printStackTrace();
                UiUtils.showAlertDidalog(CameraActivity.this, "提示", "获取摄像头服务失败，请检查这部手机的摄像是否正常工作。");
                return;
            }

            /**获取camera的parameter实例*/
            Camera.Parameters mParameters = mCamera.getParameters();
            setCameraParams(mParameters);
            try {
                // In portrait the preview is rotated 90 degrees to match the screen.
                if(!mIsLandScape) mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(holder);  //set the surface to be used for live preview
                mCamera.startPreview();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i("testcamera", "surfaceDestroyed");
        }
    }

    /** 对焦成功后拍摄 */
    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        // When focus fails, no picture is taken and no message is shown, so the user has to press
        // capture again.
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
				camera.takePicture(null, null, mPictureCallback);
            }
        }
    };

    private PictureCallback mPictureCallback=new PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera c) {
            if (mImageOutputPath != null) {
                if(mHaveRect) {
                    FileOutputStream outputStream = null;
                    try {
                        Bitmap originalImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

                        // Example: a 4000 by 3000 picture gives a 2400 by 1500 crop starting at
                        // 800, 750, which is the centred region 60 percent wide and 50 percent
                        // tall.
                        int outcameraWidth=(int)(originalImage.getWidth()*0.6),outcameraHeight=(int)(originalImage.getHeight()*0.5);
                        int captureLeft=(int)(originalImage.getWidth()*0.4/2),captureTop=(int)(originalImage.getHeight()*0.5/2);
                        outputStream = new FileOutputStream(mImageOutputPath);
                        int maxSideBound=1024;
                        // A crop narrower than 1024 is skipped and the whole image is saved; for a
                        // 1600-wide picture the crop width would be 960, so nothing is cut.
                        if (outcameraWidth<maxSideBound) {
                            originalImage.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                        } else {
                            Bitmap outcameraImage = Bitmap.createBitmap(originalImage, captureLeft, captureTop, outcameraWidth, outcameraHeight);
                            outcameraImage.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                            outcameraImage.recycle();
                        }
                        outputStream.flush();
                        outputStream.close();
                        originalImage.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        onSaveFailed();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        onSaveFailed();
                        return;
                    } catch(OutOfMemoryError e) {
                        if(CameraActivity.this==null) return;
                        UiUtils.showToast(CameraActivity.this, "内存不足，请尝试清理内存或重启系统");
                    } finally {
                        closeQuietly(outputStream);
                    }
                } else {
                    // Without the rectangle the JPEG bytes from the camera are written unchanged.
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(mImageOutputPath);
                        fos.write(imageData);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        onSaveFailed();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        onSaveFailed();
                        return;
                    } catch(OutOfMemoryError e) {
                        UiUtils.showToast(CameraActivity.this, "内存不足，请尝试清理内存或重启系统");
                    } finally {
                        closeQuietly(fos);
                    }
                }
            }

            // Reached on success or out of memory; I/O failures return earlier through
            // onSaveFailed, which restarts the preview instead.
            mCamera.stopPreview();
            okBTN.setEnabled(true);
            captureBTN.setImageResource(R.drawable.cancel_action);
        }
    };

    /**
     * Setting mCamera to null is what makes resetCamera and onResume open a new camera later.
     */
    private void releaseCamera(){
        if (mCamera != null){
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * After the message the preview restarts and the buttons return to capture mode, so the user
     * can shoot again.
     */
    private void onSaveFailed() {
        UiUtils.showToast(this, "保存图片失败，请重新拍摄");
        resetCamera();
    }

    /**
     * Accepts null for streams that never opened; a failure while closing is only logged, so the
     * cleanup in finally cannot throw.
     */
    private static void closeQuietly(FileOutputStream stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void selectPhoto(){
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's result code is not checked; any returned data is handled, with the path
        // read from the "single_path" extra.
        if(requestCode==REQUEST_CODE_SELECT_PHOTO) {
            if(data!=null) {
                String selPhotoPath = data.getStringExtra("single_path");
                handleSelectedPhoto(selPhotoPath);
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A picked photo replaces capturing: it is copied to the output path and the activity finishes
     * with RESULT_OK, or with RESULT_CANCELED when the copy fails.
     */
    private void handleSelectedPhoto(String selPhotoPath) {
        if (!FileUtil.copyFile(selPhotoPath, mImageOutputPath)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }
}
