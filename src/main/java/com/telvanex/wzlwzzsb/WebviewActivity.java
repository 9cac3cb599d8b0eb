/*
 * Hosts the web app in a WebView, with a welcome view during login, a location feed and a
 * camera-based OCR bridge. onStart registers a location listener on the application's
 * LocationService, and onStop removes that same instance, which is kept in the application in
 * between. Pages call WzlwzzsbJsObject to open the camera. The result arrives in onActivityResult
 * under request code 0 and goes back to the page by calling its named JavaScript function with one
 * escaped string argument. The back key walks the WebView history and, at its start, asks whether
 * to quit.
 */
package com.telvanex.wzlwzzsb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.telvanex.ocr.OcrUtil;
import com.telvanex.webview.InternetWebviewActivity;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.util.webview.JcWebChromeClient;
import com.telvanex.webview.util.webview.JcWebViewClient;
import com.telvanex.webview.util.webview.WebviewNavFactory;

import java.util.Locale;

import kernal.idcard.android.ResultMessage;

public class WebviewActivity extends InternetWebviewActivity {
    private static final String TAG = "WebviewActivity";

    private View welcomeView;
    /**
     * Name of the page function that receives OCR results; WzlwzzsbJsObject sets it before the
     * camera opens, and it is spliced verbatim into a javascript: URL.
     */
    private String ocrCallbackFnName = "";

    @Override
    protected void onStart() {
        super.onStart();
        final WzlwzzsbApplication wzlwzzsbApplication = (WzlwzzsbApplication) getApplication();
        LocationService locationService = wzlwzzsbApplication.getLocationService();
        // A fresh listener is made on each start; storing it in the application is what lets
        // onStop unregister this exact object.
        BDLocationListener bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Fixes with latitude or longitude below 1, zero and negative values included,
                // count as failures and leave the stored point unchanged.
                if (bdLocation == null || bdLocation.getLatitude() < 1 || bdLocation.getLongitude() < 1) {

                    Log.e(TAG, "百度定位失败");
                } else {
                    Log.i(TAG, "百度定位成功");
                    GeoPoint curPoint = new GeoPoint(bdLocation.getLatitude(),bdLocation.getLongitude());
                    wzlwzzsbApplication.setCurPoint(curPoint);
                }
            }
        };
        wzlwzzsbApplication.setBdLocationListener(bdLocationListener);
        locationService.registerListener(bdLocationListener);
        locationService.start();
    }

    @Override
    protected void onStop() {
        WzlwzzsbApplication wzlwzzsbApplication = (WzlwzzsbApplication) getApplication();
        LocationService locationService = wzlwzzsbApplication.getLocationService();
        // Uses the listener saved in onStart; unregistering it before stopping the service mirrors
        // the register-then-start order there.
        locationService.unregisterListener(wzlwzzsbApplication.getBdLocationListener()); //注销掉监听
        locationService.stop(); //停止定位服务

        super.onStop();
    }

    @Override
    protected void initWelcomView() {
        // Inflated here and passed to the login manager in initWebView, so that argument is null
        // unless this method has run first.
        welcomeView = getLayoutInflater().inflate(R.layout.welcom, null);
        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.mainContainer);

        //登录时欢迎动画
        mainContainer.addView(welcomeView);
    }

    @Override
    protected void initWebView() {
        // webView is dereferenced right after this call, so the base class must have created it by
        // then.
        super.initWebView();
        loginManager = new WzlwzzsbLoginManager(this, webView, welcomeView);
        JcWebViewClient jcWebViewClient = new JcWebViewClient.Builder(this)
                .setWebviewNav(WebviewNavFactory.createWebviewNav(webView))
                .setLoginManager(loginManager)
                .build();
        webView.setWebViewClient(jcWebViewClient);
        webView.setWebChromeClient(new JcWebChromeClient(this));

        //定义临时接口
        webView.addJavascriptInterface(new WzlwzzsbJsObject(this, webView), "androidCamera");
    }

    /**
     * Handle the results from OCR
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the request code WzlwzzsbJsObject passes to startActivityForResult; any other
        // code goes to the base class. A cancelled or data-less result is dropped without calling
        // the page.
        if (requestCode == 0) { //ocr回调结果
            if (resultCode == RESULT_OK && data != null) {
                Bundle b = data.getBundleExtra("resultbundle");

                if (b != null) {
                    ResultMessage resultMessage = (ResultMessage) b.getSerializable("resultMessage");
                    String[] picPath = b.getStringArray("picpath");

                    //解析ocr识别结果
                    OcrUtil.parseRecogResult(resultMessage, picPath, new OcrUtil.OcrListner() {
                        @Override
                        public void onParseRecogResultSuccess(String jsonString) {
                            Log.d(TAG, "onParseRecogResultSuccess: " + jsonString);
                            // The JSON travels as one quoted string argument, so the page has to
                            // parse it itself.
                            webView.loadUrl("javascript:" + ocrCallbackFnName + "(" + toJsStringLiteral(jsonString) + ")");
                        }

                        @Override
                        public void onParseRecogResultFail(ResultMessage resultMessage) {
                            Toast.makeText(WebviewActivity.this, "ocr识别失败", Toast.LENGTH_LONG).show();
                            // Falls back to the first picture path; with no paths, the
                            // concatenation writes the text null into the JSON.
                            String jsonString = "{\"fullPagePath\":\"" + (picPath != null && picPath.length > 0 ? picPath[0] : null) + "\"}";
                            webView.loadUrl("javascript:" + ocrCallbackFnName + "(" + toJsStringLiteral(jsonString) + ")");
                        }
                    });
                } else {
                    // Without a result bundle, the error text and picture path are read as plain
                    // extras; either may be null and is then written as null.
                    String error = data.getStringExtra("error");
                    String strpicpath = data.getStringExtra("strpicpath");
                    Toast.makeText(this, "ocr识别失败：" + error, Toast.LENGTH_LONG).show();
                    String jsonString = "{\"fullPagePath\":\"" + strpicpath + "\"}";
                    webView.loadUrl("javascript:" + ocrCallbackFnName + "(" + toJsStringLiteral(jsonString) + ")");
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setOcrCallbackFnName(String ocrCallbackFnName) {
        this.ocrCallbackFnName = ocrCallbackFnName;
    }

    private static String toJsStringLiteral(String value) {
        // A null value becomes the literal text null inside the quotes.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private void showQuitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确认要退出吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退登操作
                        webView.loadUrl("javascript:logout()");
                        // The qualified super runs the base class's back behaviour right after the
                        // logout script is queued.
                        WebviewActivity.super.onBackPressed();

                        //定时关闭
                        ScheduledCloser.getInstance().closeApp();
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed for every action, but only the down event acts, so one
            // press navigates once.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {

                // Uses the WebView's own history, not the IWebviewNav stack set up in initWebView.
                if(webView.canGoBack()) {
                    webView.goBack();

                }else {
                    //退出程序
                    showQuitDialog();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
