/*
 * Captures card photos through a camera preview and passes the saved image names to ARecognize for
 * recognition. A CameraManager built with this activity's Handler opens the camera when the
 * preview surface is created and closes it when the surface is destroyed. Each capture comes back
 * as a message: what == 1 means success, and obj holds the image name. In single mode the first
 * good capture starts recognition at once. With the CameraMode switch on, captures collect in
 * imagesName until the done button sends them together. Unless the launching intent sets "allow"
 * to true, a license check runs at creation and can block the screen with an unlicensed dialog.
 */
package com.fenvatia.android.bcr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.base.Debug;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.CameraManager;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.views.CameraMode;
import com.telvanex.webview.R;

import java.io.IOException;
import java.util.ArrayList;

public class ACamera extends BaseActivity implements SurfaceHolder.Callback {

	private CameraManager mCameraManager;
	
	private CameraMode mCameraMode;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private ImageButton mShutter;
	private ImageButton mFlash;
	private ImageButton mDone;
	private TextView mIndicator;
	
	/**
	 * Starts as "auto", is replaced in onCreate by the saved preference, and in surfaceCreated
	 * falls back to the camera's default if it is null or unsupported.
	 */
	private String flashMode = "auto";
	/**
	 * True while the CameraMode switch is on, meaning multi-capture mode; set only by
	 * mLsnOnChange.
	 */
	private boolean cameraMode = false;
	private boolean isSupportFocusArea = false;
	private TextView imageCountText;
	/**
	 * Names of captured images for the current batch; emptied in onResume, so each return to this
	 * screen starts a new batch.
	 */
	private ArrayList<String> imagesName = new ArrayList<String>();
	
	private static final String TAG = "ACamera";
	// placeholder: replace with the app's own random salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private ProgressDialog checkLicenseDialog;
	/**
	 * showDialog(2) in the license callback relies on DIALOG_ID_UNLICENSED being 2;
	 * DIALOG_ID_CHECK_LICENSING is not handled by onCreateDialog.
	 */
	private static final int DIALOG_ID_CHECK_LICENSING = 1;
	private static final int DIALOG_ID_UNLICENSED = 2;
	private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bcr_camera);

		// Google Play
		if (!getIntent().getBooleanExtra("allow", false)) {
			// Skipped when the caller passes "allow" as true; otherwise the progress dialog blocks
			// input until the callback answers.
			doCheckLiscense();
		}

		// Must be built before initViews registers the surface callback, because surfaceCreated
		// and surfaceChanged call into it; flashMode is also read before the surface exists.
		mCameraManager = new CameraManager(this, mHandler);
		
		flashMode = PreferencesBCR.getFlashMode(this);
		
		initViews();
	}
	
	/**
	 * Runs for each capture result. The shutter, disabled when a capture starts, is re-enabled at
	 * the end on every path.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if(cameraMode){
				if(msg.what == 1){
					// The first capture in multi mode hides the mode switch and shows the done
					// button's container, so the mode can't change mid-batch.
					if(mCameraMode.getVisibility() == View.VISIBLE){
						mCameraMode.setVisibility(View.GONE);
						((View) mDone.getParent()).setVisibility(View.VISIBLE);
					}
					imagesName.add((String) msg.obj);
					imageCountText.setText(imagesName.size() + "");
					
					// Restarts the preview so the next shot can be taken.
					mCameraManager.initDisplay();
				}else{
					
					Toast.makeText(ACamera.this,
							R.string.bcr_capture_failed, Toast.LENGTH_SHORT)
							.show();
					mCameraManager.initDisplay();
				}
				
			}else{
				if(msg.what == 1){
					// imagesName was cleared in onResume, so in single mode this sends a
					// one-element list, e.g. ["name"].
					imagesName.add((String) msg.obj);
					
					Intent intent = new Intent(ACamera.this, ARecognize.class);
					intent.putExtra("imagesName",imagesName);					
					intent.putExtra("fromCamera", true);
					intent.putExtra("recoType", 1);
					intent.putExtra("isMyCard", getIntent().getBooleanExtra("isMyCard", false));
					intent.putExtra("cardType", PreferencesBCR.getCardType(ACamera.this));
					// Request code 113 is not checked on return; onActivityResult reacts only to
					// result code 104.
					startActivityForResult(intent,
							113);
				}else{
					Toast.makeText(ACamera.this,
							R.string.bcr_capture_failed, Toast.LENGTH_SHORT)
							.show();
					mCameraManager.initDisplay();
				}
			}
			mShutter.setEnabled(true);
		}
	};
	
	private View.OnClickListener mLsnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_shutter:
				// Ignores rapid repeated taps; the event below is recorded for every accepted tap,
				// even when the capture is refused.
				if(!EventUtil.isDoubleClick()){
					// Batch cap of 10: the shutter is refused once the list holds 10 names, so
					// this path never grows it past 10.
					if(imagesName.size() == 10){
						Toast.makeText(ACamera.this,
								R.string.bcr_max_images, Toast.LENGTH_SHORT)
								.show();
					}else if(getIntent().getBooleanExtra("isMyCard", false) && BizcardManager.get(ACamera.this).getMyCardCount() == 3){
						Toast.makeText(ACamera.this,
								R.string.bcr_max_mycards, Toast.LENGTH_SHORT)
								.show();
					}else{
						if(App.checkExternalMemoryAvailable()){
							// Disabled here until mHandler handles the capture's result message,
							// which prevents overlapping captures.
							mShutter.setEnabled(false);
							mCameraManager.requestFocuse();
						}else{
							Toast.makeText(ACamera.this, R.string.bcr_no_storage, Toast.LENGTH_SHORT).show();
						}
					}
					addAction(1090, null);					
				}
				break;
			case com.fenvatia.scan.idcard.R.id.camera_flash:
				String mMode = mCameraManager.getNextFlashMode(flashMode);
				// A null next mode, or one equal to the current mode, means the camera offers no
				// other flash mode.
				if (mMode == null || flashMode.equals(mMode)) {
					Toast.makeText(ACamera.this,R.string.bcr_flash_unsupported, Toast.LENGTH_SHORT).show();
				} else {
					setFlashMode(mMode);
				}
				addAction(1070, null);
				break;
			case R.id.camera_done:
				if(!EventUtil.isDoubleClick()){
					// Puts the screen back into batch-start state before sending the whole batch
					// with recoType 2, where single mode uses 1.
					if(mCameraMode.getVisibility() != View.VISIBLE){
						mCameraMode.setVisibility(View.VISIBLE);
						((View) mDone.getParent()).setVisibility(View.GONE);
					}
					imageCountText.setText("");
					Intent intent = new Intent(ACamera.this, ARecognize.class);
					intent.putExtra("imagesName", imagesName);
					intent.putExtra("fromCamera", true);
					intent.putExtra("recoType", 2);
					intent.putExtra("cardType", PreferencesBCR.getCardType(ACamera.this));
					startActivityForResult(intent, 113);
				}
				break;
			case R.id.camera_card_type:
				// Toggles the card-type list; choosing an entry hides it again in
				// mLsnOnCheckedChange.
				if(card_type_group.getVisibility() == View.VISIBLE){
					card_type_group.setVisibility(View.GONE);
				}else{
					card_type_group.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	private CameraMode.OnChangedListener mLsnOnChange = new CameraMode.OnChangedListener() {

		// Stores the switch state that mHandler reads to choose between single and multi mode, and
		// records 1068 for on or 1069 for off.
		public void OnChanged(boolean isSwitchOn) {
			cameraMode = isSwitchOn;
			if (isSwitchOn) {
				addAction(1068, null);
			} else {
				addAction(1069, null);
			}
		}
	};
	
	private TextView card_type;
	private RadioGroup card_type_group;
	private RadioButton card_type_idcard;
	private RadioButton card_type_driving_licence;
	private RadioButton card_type_driving_permit;
	private RadioButton card_type_passport;
	private RadioButton card_type_permit;
	
	private RadioGroup.OnCheckedChangeListener mLsnOnCheckedChange = new RadioGroup.OnCheckedChangeListener() {
		// Hides the list, then shows the label and saves codes 5 to 9, the same codes initViews
		// maps back to labels and radio buttons.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			card_type_group.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.camera_card_type_idcard:
				card_type.setText("身份证");
				PreferencesBCR.saveCardType(ACamera.this, 5);
				break;
			case R.id.camera_card_type_driving_licence:
				card_type.setText("驾照");
				PreferencesBCR.saveCardType(ACamera.this, 6);
				break;
			case R.id.camera_card_type_driving_permit:
				card_type.setText("行驶证");
				PreferencesBCR.saveCardType(ACamera.this, 7);
				break;
			case R.id.camera_card_type_passport:
				card_type.setText("护照");
				PreferencesBCR.saveCardType(ACamera.this, 8);
				break;
			case R.id.camera_card_type_permit:
				card_type.setText("港澳通行证/台湾证");
				PreferencesBCR.saveCardType(ACamera.this, 9);
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽硬件按键
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private View.OnTouchListener mLsnOnTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			// Tap-to-focus acts only on ACTION_DOWN and only if surfaceCreated found focus-area
			// support. Returning false lets the touch keep propagating.
			if(!EventUtil.isDoubleClick() && isSupportFocusArea && event.getAction() == MotionEvent.ACTION_DOWN){
				mCameraManager.requestFocusArea(event, mSurfaceView);
			}
			return false;
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Debug.i(TAG, "surfaceCreated");
		try {

			// If opening fails, the catches below show a toast, the flash setup is skipped, and
			// isSupportFocusArea stays false.
			mCameraManager.openCamera(holder);

			if (flashMode == null || !mCameraManager.isSupportFlash(flashMode)) {
				flashMode = mCameraManager.getDefaultFlashMode();
			}

			// Only "on" and "off" set an icon here; any other mode leaves the button's current
			// image.
			if ("on".equals(flashMode)) {
				mFlash.setImageResource(R.drawable.bcr_flash_on);
			} else if ("off".equals(flashMode)) {
				mFlash.setImageResource(R.drawable.bcr_flash_off);
			}

			mCameraManager.setCameraFlashMode(flashMode);
			
			isSupportFocusArea = mCameraManager.isSupportFocusArea();
		} catch (RuntimeException e) {
			Toast.makeText(this, R.string.bcr_camera_unavailable,
					Toast.LENGTH_SHORT).show();
			Debug.e("openCamera()", e);
		} catch (IOException e) {
			Toast.makeText(this, R.string.bcr_camera_unavailable,
					Toast.LENGTH_SHORT).show();
			Debug.e("openCamera()", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Debug.i(TAG, "surfaceChanged");
		// Always passes the larger side first: a 480x800 portrait surface gives
		// setPreviewSize(800, 480), a 800x480 one the same.
		if (width > height) {
			mCameraManager.setPreviewSize(width, height);
		} else {
			mCameraManager.setPreviewSize(height, width);
		}
		
		mCameraManager.initDisplay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Debug.i(TAG, "surfaceDestroyed");
		mCameraManager.closeCamera();
	}

	private void initViews() {
		imageCountText = (TextView)findViewById(R.id.camera_image_count);
		mIndicator = (TextView) findViewById(R.id.camera_indicator);
		mShutter = (ImageButton) findViewById(R.id.camera_shutter);
		mFlash = (ImageButton) findViewById(com.fenvatia.scan.idcard.R.id.camera_flash);
		mDone = (ImageButton) findViewById(R.id.camera_done);
		mCameraMode = (CameraMode) findViewById(R.id.camera_mode);
		
		card_type = (TextView)findViewById(R.id.camera_card_type);
		card_type_group = (RadioGroup)findViewById(R.id.camera_card_type_group);
		card_type_idcard = (RadioButton)findViewById(R.id.camera_card_type_idcard);
		card_type_driving_licence = (RadioButton)findViewById(R.id.camera_card_type_driving_licence);
		card_type_driving_permit = (RadioButton)findViewById(R.id.camera_card_type_driving_permit);
		card_type_passport = (RadioButton)findViewById(R.id.camera_card_type_passport);
		card_type_permit = (RadioButton)findViewById(R.id.camera_card_type_permit);
		
		mShutter.setOnClickListener(mLsnClick);
		mFlash.setOnClickListener(mLsnClick);
		mDone.setOnClickListener(mLsnClick);
		mCameraMode.setOnChangedListener(mLsnOnChange);
		card_type.setOnClickListener(mLsnClick);
		card_type_group.setOnCheckedChangeListener(mLsnOnCheckedChange);

		// Only shows a warning; the shutter handler checks storage again before each capture.
		if(!App.checkExternalMemoryAvailable()){
			mIndicator.setText(R.string.bcr_no_storage);
		}
		
		if (getIntent().getBooleanExtra("isMyCard", false)) {
			// 设置我的名片
			mCameraMode.setVisibility(View.INVISIBLE);
		}
		
		// Codes outside 5 to 9 match no case, so the label and radio buttons keep their layout
		// defaults.
		switch (PreferencesBCR.getCardType(this)) {
		case 5:
			card_type.setText("身份证");
			card_type_idcard.setChecked(true);
			break;
		case 6:
			card_type.setText("驾照");
			card_type_driving_licence.setChecked(true);
			break;
		case 7:
			card_type.setText("行驶证");
			card_type_driving_permit.setChecked(true);
			break;
		case 8:
			card_type.setText("护照");
			card_type_passport.setChecked(true);
			break;
		case 9:
			card_type.setText("港澳通行证/台湾证");
			card_type_permit.setChecked(true);
			break;
		}

		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are what older Android versions need for a camera preview; newer
		// versions set this automatically.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.setOnTouchListener(mLsnOnTouch);
	}

	@Override
	protected void onResume() {
		// Clears the batch each time the screen comes back, including after returning from
		// ARecognize.
		imagesName.clear();
		super.onResume();
	}
	
	private void safeRelease() {
		if (imagesName != null) {
			imagesName.clear();
		}
	}

	@Override
	protected void onDestroy() {
		Debug.e("ACamera.finalize()");
		safeRelease();
		mCameraMode.release();
		super.onDestroy();
	}

	/**
	 * Any value other than "auto" or "on" gets the off icon. The mode is applied to the camera and
	 * saved, so the next onCreate restores it.
	 */
	private void setFlashMode(String mFlashMode) {
	
		if (mFlashMode.equals("auto")) {
			mFlash.setImageResource(R.drawable.bcr_flash_auto);
		} else if (mFlashMode.equals("on")) {
			mFlash.setImageResource(R.drawable.bcr_flash_on);
		} else {
			mFlash.setImageResource(R.drawable.bcr_flash_off);
		}

		flashMode = mFlashMode;
		mCameraManager.setCameraFlashMode(flashMode);
		PreferencesBCR.saveFlashMode(this, flashMode);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 104 is handled. On the "tf302" device the camera is closed and reopened
		// first; if reopening fails, the method returns without restarting the preview.
		if(resultCode == 104){
			addAction(1089, null);
			if ("tf302".equals(Build.DEVICE)) {
				mCameraManager.closeCamera();
				try {
					mCameraManager.openCamera(mSurfaceHolder);
				} catch (RuntimeException e) {
					Toast.makeText(this, R.string.bcr_camera_unavailable,
							Toast.LENGTH_SHORT).show();
					Debug.e("openCamera()", e);
					return;
				} catch (IOException e) {
					Toast.makeText(this, R.string.bcr_camera_unavailable,
							Toast.LENGTH_SHORT).show();
					Debug.e("openCamera()", e);
					return;
				}
			}
			mCameraManager.initDisplay();
		}
	}
	
	private void doCheckLiscense() {
		// Try to use more data here. ANDROID_ID is a single point of attack.
		checkLicenseDialog = ProgressDialog.show(this,
				getString(com.fenvatia.scan.idcard.R.string.check_license),
				getString(com.fenvatia.scan.idcard.R.string.checking_license), true, false);
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Construct the LicenseChecker with a policy.
		mLicenseCheckerCallback = new BCRLicenseCheckerCallback();
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY);

		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Built once for DIALOG_ID_UNLICENSED and not cancelable, so the user must pick a button.
		// Both buttons finish the activity; the buy button first opens this package's store
		// listing, restricted to the store app, and shows a toast if that app is absent.
		case DIALOG_ID_UNLICENSED:
			AlertDialog.Builder btnBuilder = new AlertDialog.Builder(this);
			btnBuilder.setTitle(com.fenvatia.scan.idcard.R.string.unlicensed_dialog_title);
			btnBuilder.setMessage(com.fenvatia.scan.idcard.R.string.unlicensed_dialog_body);
			btnBuilder.setPositiveButton(com.fenvatia.scan.idcard.R.string.buy_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://market.android.com/details?id="
												+ getPackageName()));
								i.setPackage("com.android.vending");
								startActivity(i);
							} catch (ActivityNotFoundException exc) {
								Toast.makeText(ACamera.this,
										R.string.bcr_market_missing,
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					});
			btnBuilder.setNegativeButton(com.fenvatia.scan.idcard.R.string.quit_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			btnBuilder.setCancelable(false);
			dialog = btnBuilder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Every method does nothing if the activity is finishing; otherwise it dismisses the progress
	 * dialog if shown. A library error blocks the screen the same way a refused license does.
	 */
	private class BCRLicenseCheckerCallback implements LicenseCheckerCallback {

		// 允许运行
		public void allow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}

			if (checkLicenseDialog != null && checkLicenseDialog.isShowing()) {
				checkLicenseDialog.dismiss();
			}
		}

		// 不允许运行
		public void dontAllow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			if (checkLicenseDialog != null && checkLicenseDialog.isShowing()) {
				checkLicenseDialog.dismiss();
			}
			showDialog(2);
		}

		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			// Log error
			Debug.e(String.format(getString(com.fenvatia.scan.idcard.R.string.application_error), errorCode));
			if (checkLicenseDialog != null && checkLicenseDialog.isShowing()) {
				checkLicenseDialog.dismiss();
			}
			showDialog(2);
		}
	}
	
}
