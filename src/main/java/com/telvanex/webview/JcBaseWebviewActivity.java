/*
 * Hosts a WebView-based screen and links web pages to native features: permissions, the camera,
 * the gallery, image cropping, audio and video files, QR results, logout and server settings.
 * Setup runs in a fixed order: the base config and user are cached, then the permissions are
 * checked, and only after every listed permission is granted are the database session, signal
 * listener, camera check, WebView and download receiver set up. Native results reach the page by
 * loading "javascript:name(...)" URLs. Names come from setters or events, and values are left in
 * fields for the page's getters. File-chooser results go back through whichever pending
 * ValueCallback is set, and each callback is cleared after one answer. Lifecycle changes are
 * posted on EventBus as ActivityStateChangeEvent.
 */
package com.telvanex.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.bluemobi.dylan.step.step.StepChangeHandler;
import com.telvanex.webview.app.JcActivityState;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.app.event.ActivityStateChangeEvent;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.app.event.QrcodeScanEvent;
import com.telvanex.webview.app.event.WorkOrderEvent;
import com.telvanex.webview.entity.DaoMaster;
import com.telvanex.webview.receiver.DownloadService;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.EwmHelper;
import com.telvanex.webview.util.FileUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.JcDatabaseHelper;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.media.CamParaUtil;
import com.telvanex.webview.util.web.JcRequest;
import com.telvanex.webview.vo.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Abstract base for WebView screens. Subclasses can override the empty hooks cacheCurUser and
 * initWelcomView, and startSimpleWebviewActivity and closeSimpleWebviewActivity, which return
 * false by default.
 */
public abstract class JcBaseWebviewActivity extends AppCompatActivity implements
		EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private final static String TAG = "JcBaseWebviewActivity";

	/**
	 * Null until initWebView runs, and that only happens once all permissions are granted. Event
	 * handlers and onNewIntent dereference it, so they need setup to have finished.
	 */
	protected WebView webView;

	/**
	 * Shared across the camera flows: it can be preset through setImageUri before a capture and is
	 * used when the result intent carries no data. Later steps overwrite it with the picked or
	 * compressed image.
	 */
	private Uri imageUri;
	private Uri recorderUri;
	private Uri signnameFileUri;
	private Uri cropedAvatarUri;

	/**
	 * Only one of the two pending chooser callbacks is answered per result, with uploadMessage
	 * checked first. Both are reset to null after answering, so no callback is answered twice.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> filePathCallback;

	private ProgressDialog loadingDialog;

	protected LoginManager loginManager;

	/**
	 * Holds the last decoded QR result. The page's QR function is called with no arguments and
	 * reads this value back through getQrValue.
	 */
	private String qrValue;
	private String recorderJsFnName;
	/**
	 * Used by request codes 3, 9901 and 5. Only code 5 falls back to getPortrait when it is empty.
	 */
	private String chooseImgJsFnName;
	private String qrJsFnName;

	protected JcApplication jcApplication;

	/**
	 * Stays null until afterAllPermissionGranted registers it, so onDestroy unregisters only when
	 * it is set.
	 */
	private DownloadService downloadService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast fails unless the manifest's application class is JcApplication.
		jcApplication = (JcApplication) this.getApplication();

		setContentView(R.layout.activity_no_map);

		// FLAG_SECURE blocks screenshots and screen capture of this window when the resource flag
		// is true.
		if (getResources().getBoolean(R.bool.disable_screenshot)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		SecurityUtil.cacheBaseConfig(this);

		cacheCurUser(this, getIntent());

		initPhotoError();
		initActionBar();

		initWelcomView();

        // If all permissions are already granted, afterAllPermissionGranted runs synchronously
        // here, before EventBus registration. Otherwise the subscriber is registered while webView
        // is still null.
        checkPermissions();

		EventBus.getDefault().register(this);
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.CREATE));
	}

	protected boolean hasAllPermissionsGranted() {
        return EasyPermissions.hasPermissions(this, getAllRequestPermissions());
	}

	/**
	 * The set removes duplicates and does not keep insertion order, so the array order is not
	 * fixed. All fourteen entries go into one request. Install-time permissions such as INTERNET
	 * are already reported as granted by EasyPermissions.
	 */
	private String[] getAllRequestPermissions() {
        Set<String> permSet = new HashSet<>();
        permSet.add(Manifest.permission.INTERNET);
        permSet.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permSet.add(Manifest.permission.ACCESS_WIFI_STATE);
        permSet.add(Manifest.permission.CHANGE_WIFI_STATE);
        permSet.add(Manifest.permission.NFC);
        permSet.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permSet.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permSet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permSet.add(Manifest.permission.CALL_PHONE);
        permSet.add(Manifest.permission.READ_PHONE_STATE);
        permSet.add(Manifest.permission.RECORD_AUDIO);
        permSet.add(Manifest.permission.VIBRATE);
        permSet.add(Manifest.permission.CAMERA);

		String[] perms = new String[permSet.size()];
		permSet.toArray(perms);
		return  perms;
	}

	/**
	 * Request code 9900 answers through onRequestPermissionsResult, which passes to
	 * EasyPermissions and then to onPermissionsGranted or onPermissionsDenied. Both of those lead
	 * back here or to the settings dialog.
	 */
	private void checkPermissions() {
		if (hasAllPermissionsGranted()) {
			afterAllPermissionGranted();
		} else {
			EasyPermissions.requestPermissions(this, "为保障应用正常使用，请授权",
					9900, getAllRequestPermissions());
		}
	}

	/**
	 * The DAO session is put on the application before the web view loads, so anything the page
	 * starts can use it.
	 */
	protected void afterAllPermissionGranted() {
		JcDatabaseHelper devOpenHelper = new JcDatabaseHelper(this, "telvanex.db", null);
		DaoMaster daoMaster = new DaoMaster(devOpenHelper.getWritableDb());
		jcApplication.setDaoSession(daoMaster.newSession());

		listenPhoneSignal();
		CamParaUtil.checkCameraParameters(this);
		initWebView();
		// Listens for DownloadManager completion broadcasts for as long as the activity lives. It
		// is unregistered in onDestroy.
		registerReceiver(
				downloadService = new DownloadService(this),
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// the remote database inspector serves debug builds only, as the WebView debugging does
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			SQLiteStudioService.instance().start(this);
		}
	}

	/**
	 * Writes one dBm value into jcApplication on every signal change. Which reading is used
	 * depends on the current network type: LTE, the four 3G types listed, or anything else.
	 */
	private void listenPhoneSignal() {
		final TelephonyManager telephonyManager = (TelephonyManager) JcBaseWebviewActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				int type = telephonyManager.getNetworkType();
				if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                    String signalInfo = signalStrength.toString();
                    // Takes the tenth space-separated token of SignalStrength.toString(). If the
                    // token holds "=", the text after the first "=" is parsed, so a token "k=-95"
                    // gives -95; a bare "-95" parses directly.
                    String[] params = signalInfo.split(" ");
                    try {
                        int lteDbm;  //4G的信号强度
						if (params[9].contains("=")) {
							lteDbm = Integer.parseInt((params[9].split("="))[1]);
						} else {
							lteDbm = Integer.parseInt(params[9]);
						}
                        jcApplication.setSignalDbm(lteDbm);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        Log.e(TAG, "onSignalStrengthsChanged: signalInfo===" + signalInfo, e);
                    }


                } else if (type == TelephonyManager.NETWORK_TYPE_HSDPA
						|| type == TelephonyManager.NETWORK_TYPE_HSPA
						|| type == TelephonyManager.NETWORK_TYPE_HSUPA
						|| type == TelephonyManager.NETWORK_TYPE_UMTS) {
					//3G网络按IMSI区分运营商
					String imsi = telephonyManager.getSubscriberId();
					// A null IMSI and the first two prefixes store 0. The next two prefixes use
					// the CDMA and EVDO readings. Any other prefix leaves the stored value
					// unchanged.
					if (null == imsi) {
						jcApplication.setSignalDbm(0);
					} else {
						if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
							jcApplication.setSignalDbm(0);
						} else if (imsi.startsWith("46001")) {
							jcApplication.setSignalDbm(signalStrength.getCdmaDbm());
						} else if (imsi.startsWith("46003")) {
							jcApplication.setSignalDbm(signalStrength.getEvdoDbm());
						}
					}
				} else {
					//2G的信号强度
					int asu = signalStrength.getGsmSignalStrength();
					// Converts the GSM ASU reading linearly: an ASU of 10 gives 10 * 2 - 113 = -93
					// dBm.
					int dbm = asu * 2 - 113;
					jcApplication.setSignalDbm(dbm);
				}
			}
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	protected void initWelcomView() {
	}

	protected void cacheCurUser(Context context, Intent intent) {

	}

	private void initPhotoError()
	{
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	/**
	 * Returns early when the theme supplies no support action bar, so nothing below runs.
	 */
	protected void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}

		actionBar.setCustomView(R.layout.action_bar);
		// The action_bar layout's root must be a TextSwitcher, or this cast throws.
		TextSwitcher tsTitle = (TextSwitcher) actionBar.getCustomView();
		tsTitle.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {
				return LayoutInflater.from(JcBaseWebviewActivity.this).inflate(
						R.layout.app_title, null);
			}
		});
		Animation in = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		// Both title slide animations last 1000 ms.
		in.setDuration(1000);
		out.setDuration(1000);
		tsTitle.setInAnimation(in);
		tsTitle.setOutAnimation(out);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setLogo(R.drawable.logo_actionbar);
		// The bar is fully configured but left hidden. Showing it is left to other code.
		actionBar.hide();
	}

	protected void initWebView() {
		// This is the only place webView is assigned. The layout set in onCreate must contain
		// R.id.wv.
		webView = findViewById(R.id.wv);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}

        WebSettings settings = this.webView.getSettings();
		// The marker appended to the existing user agent lets served pages tell they run inside
		// this app.
		settings.setUserAgentString(settings.getUserAgentString() + ";telvanex");

		//设置支持JavaScript
		settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //设置appcache缓存路径,Application的路径
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        //设置appCache可用
        settings.setAppCacheEnabled(true);

        //设置接受Cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		// Downloads are not saved here. The URL is handed to whatever external app can open it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				try {
					// Any failure to start the viewer, such as no matching activity, ends in the
					// same toast.
					startActivity(FileUtil.getReadFileIntent(uri, mimetype));
				} catch (Exception e) {
					Toast.makeText(JcBaseWebviewActivity.this, "找不到可以打开该文件的程序", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.START));
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.RESUME));
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.PAUSE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Needed because the receiver is registered only after all permissions are granted.
		// Unregistering a receiver that was never registered throws.
		if (downloadService != null) {
			unregisterReceiver(downloadService);
		}
		// Stop is called even when start never ran, for example in non-debug builds.
		SQLiteStudioService.instance().stop();
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.DESTORY));
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onStop() {
		// The STOP event is posted before super.onStop, unlike START, RESUME and PAUSE, which are
		// posted after the super call.
		EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.STOP));
		super.onStop();
	}

	/**
	 * An intent carrying "url" loads that path on the configured host and does not reach super.
	 * The extra must already contain a query string, because the user id is appended with
	 * "&sfzh=".
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent.hasExtra("url")) {
			String url = intent.getStringExtra("url");
			url = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + url + "&sfzh=" + SecurityUtil.getUserInfo().getSfzh();
			webView.loadUrl(url);
			return;
		}
		super.onNewIntent(intent);
	}

	/**
	 * Starts the system crop action on the picked image with a 5:7 aspect. The output goes to a
	 * fresh timestamped cache file whose Uri is kept in cropedAvatarUri for request code 5.
	 */
	private void cropRawPhoto(Uri inputUri) {

		// 启动裁剪程序
		File cacheFile = new File(getExternalCacheDir(), "Avatar" + System.currentTimeMillis() + ".jpg");
		this.cropedAvatarUri = ImageUtil.getUri(this, cacheFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("aspectX", 5);
		intent.putExtra("aspectY", 7);//输出比例
		intent.putExtra("scale", false);
		intent.putExtra("output", cropedAvatarUri);
		intent.putExtra("return-data",false);
		intent.putExtra("outputFormat",Bitmap.CompressFormat.JPEG.toString());

		// Each activity that can handle the crop intent gets read and write access to the output
		// Uri, so any one of them can write the result.
		List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		for (ResolveInfo resolveInfo : resInfoList) { 
			String packageName = resolveInfo.activityInfo.packageName;
			this.grantUriPermission(packageName, cropedAvatarUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(intent, 5);
	}

	/**
	 * Dispatches on request code: 16061 settings return, 1 QR, 2 picked photo to crop, 5 cropped
	 * avatar, 3 chosen image, 4 recording, 9991 signature, 9901 watermarked image, 9990, 9989 and
	 * 9988 chooser photo, video and file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the request code EasyPermissions uses for AppSettingsDialog by default. Coming
		// back from system settings re-runs the permission check.
		final int DEFAULT_SETTINGS_REQ_CODE = 16061;

		if (requestCode == DEFAULT_SETTINGS_REQ_CODE) {
			Log.w(TAG, "onActivityResult: DEFAULT_SETTINGS_REQ_CODE");
			checkPermissions();
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				qrValue = EwmHelper.getEwm(data);
				if (!TextUtils.isEmpty(this.qrJsFnName)) {
                    this.webView.loadUrl("javascript:" + this.qrJsFnName + "()");
                }
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					this.imageUri = data.getData();
				}
				cropRawPhoto(this.imageUri);
			}
		} else if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				//压缩裁剪后的头像
				try {
					// The cropped image is compressed, written to a new cache file and exposed as
					// imageUri. If an IOException occurs, imageUri keeps its old value, but the JS
					// callback below is still called.
					byte[] bytes = ImageUtil.getCompressedBytesFromUri(this, cropedAvatarUri, 1000);
					File file = new File(getExternalCacheDir(), "AvatarCompressed" + System.currentTimeMillis() + ".jpg");
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream outputStream = new FileOutputStream(file);
					try {
						outputStream.write(bytes);
					} finally {
						outputStream.close();
					}
					this.imageUri = ImageUtil.getUri(JcBaseWebviewActivity.this, file);
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(chooseImgJsFnName)) {
					webView.loadUrl("javascript:getPortrait()");
				} else {
					webView.loadUrl("javascript:" + chooseImgJsFnName + "()");
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					if (data != null && data.getData() != null) {
						this.imageUri = data.getData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// imageUri is updated only when the result carries data. The callback is called
				// either way, with no arguments.
				webView.loadUrl("javascript:"+ chooseImgJsFnName +"()");
			}
		} else if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				// The returned Uri is stored and the file path from the DATA column is passed as
				// the only quoted argument to the recorder function. Nothing is called if the
				// query gives no row.
				Uri url = data.getData();
				Cursor cursor = this.getContentResolver().query(url, null, null, null, null);
				if (cursor != null && cursor.moveToNext()) {
					this.recorderUri = url;
					int indexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					String path = cursor.getString(indexData);
					webView.loadUrl("javascript:" + this.recorderJsFnName + "('" + path + "')");
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (requestCode == 9991) {
			if (resultCode == Activity.RESULT_OK) {
				// The function name to call comes from the result intent's "fnName" extra, not
				// from a stored field.
				this.signnameFileUri = data.getData();
				String jshandlefn = data.getStringExtra("fnName");
				webView.loadUrl("javascript:" + jshandlefn + "()");
			}
		} else if (requestCode == 9901) {
			//选择图片
			if (resultCode == Activity.RESULT_OK) {

				// A result without data falls back to imageUri, as for a camera capture written to
				// a preset Uri.
				Uri returnUri = (data == null || data.getData() == null) ? this.imageUri : data.getData();
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
					String fileName = "userselected" + f.format(new Date()) + ".jpg";
					Bitmap bitmap = ImageUtil.getCompressedBitmapFromUri(this, returnUri);
					// The bitmap is compressed and watermarked, then saved under a "userselected"
					// timestamped name. The absolute path is passed to the page. On IOException no
					// JS is called.
					bitmap = ImageUtil.createWaterBitmap(bitmap, makeWaterTitle());

					File imageFile = ImageUtil.bitmapToFile(this, bitmap, fileName);
					webView.loadUrl("javascript:" + chooseImgJsFnName + "('" + imageFile.getAbsolutePath() + "')");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 9990) {
			//拍摄照片
			if (resultCode == Activity.RESULT_CANCELED) {
				clearValueCallback();
				return;
			}

			Uri uri = null;
			if (data == null || data.getData() == null) {
				//未返回data时使用预先设置的imageUri
				uri = this.imageUri;
			} else {
				uri = data.getData();
			}

			try {
				Bitmap bitmap = ImageUtil.getCompressedBitmapFromUri(this, uri);
				bitmap = ImageUtil.createWaterBitmap(bitmap, makeWaterTitle());

				// The answer is a cache copy of the watermarked image, not the original capture. A
				// failure answers null through clearValueCallback.
				File file = ImageUtil.bitmapToFile(this, bitmap, "filechooser" + System.currentTimeMillis() + ".jpg");
				Uri cacheUri = ImageUtil.getUri(this, file);
				if (this.uploadMessage != null) {
					this.uploadMessage.onReceiveValue(cacheUri);
					setUploadMessage(null);
				} else if (this.filePathCallback != null) {
					this.filePathCallback.onReceiveValue(new Uri[]{cacheUri});
					setFilePathCallback(null);
				}
			} catch (IOException e) {
				e.printStackTrace();
				clearValueCallback();
			}
		} else if (requestCode == 9989) {
			//拍摄视频
			if (resultCode == Activity.RESULT_CANCELED) {
				clearValueCallback();
				return;
			}

			// convertToMp4 returns null on IOException, and that null is passed on as the answer.
			Uri uri = convertToMp4(data.getData());
			if (this.uploadMessage != null) {
				this.uploadMessage.onReceiveValue(uri);
				setUploadMessage(null);
			} else if (this.filePathCallback != null) {
				this.filePathCallback.onReceiveValue(new Uri[]{uri});
				setFilePathCallback(null);
			}
		} else if (requestCode == 9988) {
			//选择文件
			if (resultCode == Activity.RESULT_CANCELED) {
				clearValueCallback();
				return;
			}

			if (this.uploadMessage != null) {
				this.uploadMessage.onReceiveValue(data.getData());
				setUploadMessage(null);
			} else if (this.filePathCallback != null) {
				this.filePathCallback.onReceiveValue(new Uri[]{data.getData()});
				setFilePathCallback(null);
			}
		}
		// Reached for every code except the three cancel paths above, which return first.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A step service keeps its handler, so the handler holds only the application, not the screen.
	 */
	protected static StepChangeHandler createStepChangeHandler(final JcApplication app) {
		// The handler captures only the application passed in, so it keeps no reference to the
		// activity.
		return new StepChangeHandler() {
			@Override
			public void onStepChange(int curStep) {
				// Each step change is stored on the application, so other components can
				// read the count without binding.
				app.setTodayStepCount(curStep);
			}
		};
	}

	/**
	 * Answers any pending callback with null and clears it, so the WebView can finish the pending
	 * file chooser and a later chooser can start.
	 */
	public void clearValueCallback() {
		if (this.uploadMessage != null) {
			this.uploadMessage.onReceiveValue(null);
			setUploadMessage(null);
		}

		if (this.filePathCallback != null) {
			this.filePathCallback.onReceiveValue(null);
			setFilePathCallback(null);
		}
	}

	/**
	 * Reuses one dialog per activity. It is indeterminate and cannot be cancelled by the user, so
	 * closeLoadingDialog must be called.
	 */
	public void showLoadingDialog() {
		if (this.loadingDialog == null) {
			this.loadingDialog = ProgressDialog.show(this, "提示", "请稍候...", true, false);
		} else {
			this.loadingDialog.show();
		}
	}

	public void closeLoadingDialog() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
		}
	}

	public String getQrValue() {
		return qrValue;
	}

	public Uri getRecorderUri() {
		return recorderUri;
	}

	public void setRecorderJsFnName(String recorderJsFnName) {
		this.recorderJsFnName = recorderJsFnName;
	}

	public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
		this.uploadMessage = uploadMessage;
	}

	public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
		this.filePathCallback = filePathCallback;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return uploadMessage;
	}

	public ValueCallback<Uri[]> getFilePathCallback() {
		return filePathCallback;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public Uri getImageUri() {
		return imageUri;
	}
	
	/**
	 * Copies the content behind the Uri into a new timestamped ".mp4" file in the cache dir, 1024
	 * bytes at a time, and returns a file Uri for it. Any IOException is printed and null is
	 * returned.
	 */
	private Uri convertToMp4(Uri uri)  {
		try {
			AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(uri, "r");
			FileInputStream fis = videoAsset.createInputStream();
			File tmpFile = new File(getCacheDir(), System.currentTimeMillis() + ".mp4");
			FileOutputStream fos = new FileOutputStream(tmpFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fis.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fis.close();
			fos.close();
			return Uri.fromFile(tmpFile);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the watermark text: the user's getJh value on its own line when non-empty, then the
	 * current time as yyyy-MM-dd HH:mm:ss. When a location is known, a line such as "x:12.5
	 * y:3.25" follows, with longitude as x and latitude as y.
	 */
	private String makeWaterTitle() {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(SecurityUtil.getUserInfo().getJh())) {
			sb.append(SecurityUtil.getUserInfo().getJh() + "\n");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sb.append(f.format(new Date()));
		if (jcApplication.getCurLocation() != null) {
			GeoPoint geoPoint = jcApplication.getCurLocation().getGeoPoint();
			if (geoPoint != null) {
				String gpsx = Double.toString(geoPoint.getLongitude());
				String gpsy = Double.toString(geoPoint.getLatitude());

				sb.append("\n");
				sb.append("x:" + gpsx + " y:" + gpsy);
			}
		}
		return sb.toString();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final WorkOrderEvent event) {
		String workOrderUrl = event.getUrl();
		this.webView.loadUrl(workOrderUrl);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final LogoutEvent event) {
		String logoutUrl = SecurityUtil.getUrlProtocolPrefix() +
				SecurityUtil.getHost() + "/logout";
		Map<String,String> params=new HashMap<>();
		params.put("imei", DeviceInfoUtil.getDeviceId(this));
		params.put("app", jcApplication.getRootName());
		final ProgressDialog waitingDialog = ProgressDialog.show(this, "提示",
				"正在注销，请稍候...", true, false);
		JcRequest request = new JcRequest(params, logoutUrl, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "注销失败：" + error.getMessage());
				waitingDialog.dismiss();
				ScheduledCloser.getInstance().closeApp();
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "注销成功");
				waitingDialog.dismiss();
				ScheduledCloser.getInstance().closeApp();
			}
		});
		// The "volley" tag lets the requests be cancelled as a group through the application's
		// queue.
		request.setTag("volley");
		jcApplication.getRequestQueue().add(request);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final QrcodeScanEvent event) {
		this.qrJsFnName = event.getQrJsFnName();
	}

	public DownloadService getDownloadService() {
		return downloadService;
	}

	public Uri getSignnameFileUri() {
		return signnameFileUri;
	}

    /**
     * Shows a dialog for the host, font class and protocol, prefilled from shared preferences with
     * resource defaults. Saving writes them back, updates SecurityUtil and logs in again when a
     * loginManager is set.
     */
    public void showSettingDialog() {
		
		final SharedPreferences sp = jcApplication.getSharedPreferences();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View settingView = inflater.inflate(R.layout.dialog_setting, null);

        final EditText etIP = settingView.findViewById(R.id.etIP);
        final RadioGroup rgFont = settingView.findViewById(R.id.rgFont);
        final RadioButton rbLarge = settingView.findViewById(R.id.rbLarge);
        final RadioButton rbXLarge = settingView.findViewById(R.id.rbXLarge);
        final RadioButton rbXXLarge = settingView.findViewById(R.id.rbXXLarge);
        final RadioButton rbXXXLarge = settingView.findViewById(R.id.rbXXXLarge);

        etIP.setText(sp.getString("host", getString(R.string.app_host)));
        String spFont = sp.getString("font_css_class", "large");
        if (spFont.equals("large")) {
            rbLarge.setChecked(true);
        } else if (spFont.equals("xlarge")) {
            rbXLarge.setChecked(true);
        } else if (spFont.equals("xxlarge")) {
            rbXXLarge.setChecked(true);
        } else if (spFont.equals("xxxlarge")) {
            rbXXXLarge.setChecked(true);
        }

        final RadioGroup rgProtocol = settingView.findViewById(R.id.rgProtocol);
        final RadioButton rbHttp = settingView.findViewById(R.id.rbHttp);
        final RadioButton rbHttps = settingView.findViewById(R.id.rbHttps);

        String favorPrefix = sp.getString("url_protocol_prefix", "http://");
        if (favorPrefix.equals("http://")) {
            rbHttp.setChecked(true);
        } else if (favorPrefix.equals("https://")) {
            rbHttps.setChecked(true);
        }

        // Switching protocol overwrites any typed host with the default host resource for that
        // protocol.
        rgProtocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbHttp) {
                    etIP.setText(R.string.app_host);
                } else if (checkedId == R.id.rbHttps) {
                    etIP.setText(R.string.app_host_ssl);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("配置")
                .setView(settingView)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String host = etIP.getText().toString();

                        // The stored font and prefix come from the checked buttons' view tags. If
                        // no button in a group is checked, null is stored.
                        String font = null;
                        int i = rgFont.getCheckedRadioButtonId();
                        if (i == R.id.rbLarge) {
                            font = (String) rbLarge.getTag();
                        } else if (i == R.id.rbXLarge) {
                            font = (String) rbXLarge.getTag();
                        } else if (i == R.id.rbXXLarge) {
                            font = (String) rbXXLarge.getTag();
                        } else if (i == R.id.rbXXXLarge) {
                            font = (String) rbXXXLarge.getTag();
                        }

                        String prefix = null;
                        int checkedPrefixId = rgProtocol.getCheckedRadioButtonId();
                        if (checkedPrefixId == R.id.rbHttp) {
                            prefix = (String) rbHttp.getTag();
                        } else if (checkedPrefixId == R.id.rbHttps) {
                            prefix = (String) rbHttps.getTag();
                        }

                        // The entered host is added to the whitelist. With https and a host ending
                        // in ":443", the part before the first ":" is also added, so "host:443"
                        // also whitelists "host".
                        Set<String> whiteList = SecurityUtil.getWhiteList();
                        whiteList.add(host);

                        if ("https://".equals(prefix) && host.endsWith(":443")) {
                            whiteList.add(host.split(":")[0]);
                        }
                        sp.edit()
							.putString("url_protocol_prefix", prefix)
							.putString("host", host)
							.putStringSet("whiteList", whiteList)
							.putString("font_css_class", font)
						.apply();
			// SecurityUtil is updated in memory as well, so the new host and protocol apply
			// without a restart.
			SecurityUtil.setHost(host);
			SecurityUtil.setUrlProtocolPrefix(prefix);

			if (loginManager != null) {
				loginManager.login();
			}
            	}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public boolean startSimpleWebviewActivity(String url) {
		return false;
	}

	public boolean closeSimpleWebviewActivity() {
		return false;
	}

	public void setChooseImgJsFnName(String callbackFnName) {
		this.chooseImgJsFnName = callbackFnName;
	}

    /**
     * Passing the result to EasyPermissions is what triggers onPermissionsGranted and
     * onPermissionsDenied below.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.w(TAG, "onPermissionsGranted: " + requestCode + ":" + perms.toString());
        checkPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.w(TAG, "onPermissionsDenied: " + requestCode + ":" + perms.toString());
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
					.setTitle("注意")
                    .setRationale("检测到应用所需权限中有始终被拒绝的，请在系统设置中授权")
                    .setPositiveButton("跳转到系统设置")
                    .build().show();
        }
    }

	@Override
	public void onRationaleAccepted(int requestCode) {
		Log.w(TAG, "onRationaleAccepted: " + requestCode);
	}

	@Override
	public void onRationaleDenied(int requestCode) {
		Log.w(TAG, "onRationaleDenied: " + requestCode);
	}
}
