/*
 * Hosts a WebView that loads the URL from the launching intent and links the page to native
 * camera, file chooser, OCR, QR and recorder screens. onCreate reads the URL and builds the
 * WebView only when the URL is non-empty. initWebview registers the JsObject bridge, the chrome
 * client that holds pending chooser callbacks, and the back-key handling. Native screens report
 * back through onActivityResult, which either answers and clears a chooser callback or runs
 * JavaScript in the page with values passed through escapeJs.
 */
package com.telvanex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.OcrUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.webview.JcWebChromeClient;
import com.telvanex.webview.util.webview.JcWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JcWebviewActivity extends Activity {
	/** url */
	public static final String PARAM_URL = "_url";
	/** 是否显示在webview中 */
	public static final String PARAM_ISSHOWINWEBVIEW = "_showInWebview=true";

	private JcApplication jcApplication;
	private String mUrl;
	private WebView webView;
	private JcWebChromeClient jcWebChromeClient;
	private JsObject jsObject;
	private JcWebViewClient jcWebViewClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.a_webview);

		// An absent extra gives null here.
		mUrl = getIntent().getStringExtra(PARAM_URL);

		// With no URL only a toast is shown, so initWebview is skipped and webView and the bridge
		// objects stay null.
		if (Services.isEmpty(mUrl)) {
			Toast.makeText(this, "没有URL参数", Toast.LENGTH_LONG).show();
		} else {
			initWebview();
		}
	}

	/**
	 * 初始化webview
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebview() {
		jcApplication = (JcApplication) getApplication();

		webView = (WebView) this.findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		// The same JsObject is exposed to the page as androidCamera and given to the chrome
		// client, so the callback names and temp image path it holds are read later in
		// onActivityResult.
		jsObject = new JsObject(this, jcApplication, webView);
		webView.addJavascriptInterface(jsObject, "androidCamera");
		// Lets the page call back() on the object named history to close this activity.
		webView.addJavascriptInterface(new JavaScriptInterface(), "history");
		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);

		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setAppCacheEnabled(true);
		jcWebViewClient = new JcWebViewClient(this, jcApplication);
		webView.setWebViewClient(jcWebViewClient);
		jcWebChromeClient = new JcWebChromeClient(this, jsObject);
		webView.setWebChromeClient(jcWebChromeClient);
		

		// 返回键：网页能后退则后退，否则关闭页面
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled. When there is no page history, finish() runs but false
				// is still returned, so the event goes on to default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						} else {
							finish();
						}
					}
				}
				return false;
			}
		});
		
		// Loading comes last, so the first navigation already goes through the clients set above.
		webView.loadUrl(mUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early if the chrome client holds no pending callback. A successful result
		// without data falls back to the JsObject temp image path.
		if (requestCode == 9988) {// 文件选择
			if (null == jcWebChromeClient.getmUploadMessage()) {
				return;
			}

			Uri result = null;
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					result = data.getData();
					jcWebChromeClient.getmUploadMessage().onReceiveValue(result);
				} else {
					// 没有返回数据时使用临时图片文件
					result = Uri.fromFile(new File(jsObject.getTmpImagePath(false)));
					jcWebChromeClient.getmUploadMessage().onReceiveValue(result);
				}
			} else {
				jcWebChromeClient.getmUploadMessage().onReceiveValue(null);
			}

			// Cleared after answering, so a later result with this code returns early instead of
			// reusing the callback.
			jcWebChromeClient.setmUploadMessage(null);
		} else if (requestCode == 9989) {// 视频选择
			// Picked content is copied to a local file and that file URI is returned. A cancel or
			// any failure returns an empty array.
			if (null == jcWebChromeClient.getmFilePathCallback()) {
				return;
			}

			Uri result = null;
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {

						AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(
								data.getData(), "r");
						fis = videoAsset.createInputStream();

						// The name is fixed, so each selection overwrites the previous copy.
						File tmpFile = new File(jcApplication.getRootPath(), "tempVideo.mp4");
						fos = new FileOutputStream(tmpFile);
						byte[] buf = new byte[1024];
						int len;
						// Copies in 1024-byte chunks until read reports end of stream with -1.
						while ((len = fis.read(buf)) > 0) {
							fos.write(buf, 0, len);
						}
						// The streams are closed before the URI is handed over. The finally block
						// closes them again, and closing a file stream twice has no further
						// effect.
						fis.close();
						fos.close();
						result = Uri.fromFile(tmpFile);
						jcWebChromeClient.getmFilePathCallback().onReceiveValue(new Uri[] { result });

					} catch (Exception e) {
						e.printStackTrace();
						jcWebChromeClient.getmFilePathCallback().onReceiveValue(new Uri[] {});
					} finally {
						if (null != fis) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (null != fos) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					result = Uri.fromFile(new File(jsObject.getTmpImagePath(false)));
					jcWebChromeClient.getmFilePathCallback().onReceiveValue(new Uri[] { result });
				}
			} else {
				jcWebChromeClient.getmFilePathCallback().onReceiveValue(new Uri[] {});
			}
			jcWebChromeClient.setmFilePathCallback(null);
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 身份证OCR识别

				// On success, the OCR JSON is passed as one single-quoted string argument to the
				// function named by getJsFnName.
				String[] recogResult = data.getStringArrayExtra("recogResult");
				String sfzFilePath = data.getStringExtra("photoPath");

				OcrUtil.parseRecogResult(recogResult, sfzFilePath, new OcrUtil.OcrListner() {

					@Override
					public void onParseRecogResultSuccess(String jsonString) {
						webView.loadUrl("javascript:" + jsObject.getJsFnName() + "('" + escapeJs(jsonString) + "')");
					}
				});

				break;
			case 1:// 二维码
				// The QR value is stored on the bridge before the page's readQRCodeByCamera is
				// invoked.
				jsObject.setQrValue(data.getStringExtra("result"));
				webView.loadUrl("javascript:readQRCodeByCamera()");
				break;
			case 2: {// 照相完成
				// The portrait is decoded and scaled to 180x240, then written back over the same
				// path as a quality-100 JPEG before the page callback runs.
				Bitmap photo = ImageUtil.decodeFile(jcApplication.getPortraitPath(), 180, 240, 1);
				Bitmap bmp = ImageUtil.createScaledBitmap(photo, 180, 240, 1);
				FileOutputStream bos = null;
				try {
					bos = new FileOutputStream(jcApplication.getPortraitPath());
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					photo.recycle();
					bmp.recycle();
					System.gc();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (null != bos) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				invokeJSFn();
				break;
			}
			case 3: {// 拍摄视频
				invokeJSFn();
				break;
			}
			case 4: {// 录音完成
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Only the first row is read. Its DATA column gives the path passed to the
				// recorder callback, and the URI is stored only when a row exists.
				if ((null != cursor) && (cursor.moveToNext())) {
					jsObject.setRecorderUri(uri);
					int indexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					String path = cursor.getString(indexData);
					webView.loadUrl("javascript:" + jsObject.getRecorderJsFnName() + "('" + escapeJs(path) + "')");
				}
				if (null != cursor) {
					cursor.close();
				}
				break;
			}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			webView.loadUrl("javascript:onCameraCanceled()");
		}
		// Reached for every request code except the chooser branches that return early.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 转义后放入js单引号字符串中
	 */
	private static String escapeJs(String value) {
		// Null passes through, and callers then concatenate it as the text null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so that the backslashes added for quotes and line breaks
		// are not doubled. For example, a\'b becomes a\\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 拍照或录像完成后调用回调方法
	 */
	private void invokeJSFn() {
		// With no callback name set, getPortrait() is called by default.
		if (Services.isEmpty(jsObject.getCallback())) {
			webView.loadUrl("javascript:getPortrait()");
		} else {
			webView.loadUrl("javascript:" + jsObject.getCallback() + "()");
		}
	}

	/**
	 * js接口对象
	 * 
	 */
	public class JavaScriptInterface {
		@JavascriptInterface
		public void back() {
			JcWebviewActivity.this.finish();
		}
	}
}
