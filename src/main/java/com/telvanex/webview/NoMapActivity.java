/*
 * Hosts the app's main WebView screen and connects it to native features: camera, OCR, QR
 * scanning, audio recording, file upload, location and a bound login service. onCreate runs in a
 * fixed order. It resolves the current user id, seeds the stored preferences, builds the WebView
 * with its JavaScript bridges and clients, binds the service and then starts login, because each
 * later step reads fields that earlier steps set. Native results come back through
 * onActivityResult and reach page scripts through loadUrl("javascript:..."). Lifecycle changes are
 * broadcast on EventBus, and location fixes are stored on the JcApplication that other components
 * share.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;

import cn.com.obmenix.pdk.UserInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.zaltetia.android.maps.unit.GeoPoint;
import com.telvanex.webview.app.JcActivityState;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.app.event.ActivityStateChangeEvent;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.app.event.WorkOrderEvent;
import com.telvanex.webview.observer.login.RequestUserInfo;
import com.telvanex.webview.observer.login.RequestWorkOrder;
import com.telvanex.webview.strategy.lgt.LgtServer;
import com.telvanex.webview.util.FileUtil;
import com.telvanex.webview.util.GisUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.OcrUtil;
import com.telvanex.webview.util.Point;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.UiUtils;
import com.telvanex.webview.util.media.CamParaUtil;
import com.telvanex.webview.util.web.JcRequest;
import com.telvanex.webview.util.webview.IWebviewNav;
import com.telvanex.webview.util.webview.JcJavascriptHistory;
import com.telvanex.webview.util.webview.JcWebChromeClient;
import com.telvanex.webview.util.webview.JcWebViewClient;
import com.telvanex.webview.util.webview.WebviewNavFactory;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Abstract because each subclass supplies its own welcome view through initWelcomView, while the
 * rest of the screen setup lives here.
 */
public abstract class NoMapActivity extends Activity {

    private static final String TAG = "NoMapActivity";

    /**
     * Created in initWebView. The bridge objects, the clients and the result handlers below all
     * load pages or scripts into this view.
     */
    protected WebView webView;
    protected JsObject jsObject;
    protected JcWebViewClient jcWebViewClient;
    private FrameLayout mainContainer;
    protected TextSwitcher actionBarTitle;
    private View welcomeView;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Because it starts at
     * 0, the first press always shows the hint.
     */
    private long exitTime;
    private JcWebChromeClient jcWebChromeClient;
    private IWebviewNav webviewNav;
    private JcApplication jcApplication;

    /**
     * Set only while the login service is bound, and cleared again on disconnect.
     */
    private IThirdpartLogin thirdpartLogin;

    /**
     * Handles the binding made in initAidl. Its callbacks arrive on the main thread after onCreate
     * has returned, so jsObject and the stored user id already exist when they run.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            thirdpartLogin = null;
            // Also detaches the server from jsObject, so jsObject no longer holds the lost
            // interface.
            jsObject.setLgtServer(null);
            Log.i("_logintest", "获取stub失败.....");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            thirdpartLogin = IThirdpartLogin.Stub.asInterface(service);
            // Wraps the binder together with the id saved by saveCurUserSfzh and hands the result
            // to jsObject.
            LgtServer lgtServer=new LgtServer(thirdpartLogin, NoMapActivity.this, jcApplication.getCurUserSfzh());
            jsObject.setLgtServer(lgtServer);
            Log.i("_logintest", "获取stub成功.....");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters. jcApplication must be set before the preference
        // helpers use it. The action bar must exist before initWebView gives it to
        // RequestUserInfo. initWelcomView must run before initWebView reads welcomeView.
        // initWebView must run before initAidl, whose callbacks use jsObject.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_map);
        CamParaUtil.checkCameraParameters(this);
        jcApplication = (JcApplication) getApplication();
        saveCurUserSfzh();
        initDefaultWhiteList();
        configureHost();
        actionBarTitle = UiUtils.customMadeActionBar(this);
        mainContainer = (FrameLayout) findViewById(R.id.mainContainer);
        initWelcomView();
        initWebView();
        initAidl();
        // Starts login through the WebView client. The login observers added in initWebView are
        // already registered when this call runs.
        jcWebViewClient.login(webView);
        // Registering lets EventBus deliver LogoutEvent and WorkOrderEvent to the
        // onEventMainThread methods below. onDestroy unregisters again.
        de.greenrobot.event.EventBus.getDefault().register(this);
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.CREATE));
    }

    /**
     * Adds a fixed data-URI prefix to the stored whitelist and writes it back. Because it is a
     * Set, the entry is kept once no matter how often onCreate runs.
     */
    protected void initDefaultWhiteList() {
        Set<String> whiteList = getWhiteList();
        whiteList.add("data:image/png;base64");
        jcApplication.getSharedPreferences().edit().putStringSet
                ("whiteList", whiteList).apply();

    }

    /**
     * Returns the stored whitelist, or a new empty set when none has been saved yet.
     */
    public Set<String> getWhiteList() {
        Set<String> whiteList = jcApplication.getSharedPreferences().getStringSet("whiteList",
                new HashSet<String>());
        return whiteList;
    }

    protected void configureHost() {
        SharedPreferences sharedPreferences = jcApplication.getSharedPreferences();
        // Runs only while no host is stored. The bundled host, its whitelist entry and the font
        // class are written on first start, and on later starts the stored values are left
        // unchanged.
        if (sharedPreferences.getString("host", "").equals("")) {
            String host = getString(R.string.app_host);
            String font = "large";
            Set<String> whiteList = getWhiteList();
            whiteList.add(host);
            sharedPreferences.edit().putString("host", host).putStringSet
                    ("whiteList", whiteList).putString("font_css_class", font).apply();
        }
    }


    /**
     * Takes the user id from the first source that has one: the "_gmsfhm" extra, then the "SFZH"
     * extra, then the "extra_1" entry from UserInfo. On the last path, an empty string is stored
     * rather than null when no value is found.
     */
    private void saveCurUserSfzh() {
        Intent mainIntent = getIntent();
        String sfzh = "";
        if (mainIntent.hasExtra("_gmsfhm")) {
            sfzh = mainIntent.getStringExtra("_gmsfhm");
            Log.i("温州警务通", "传入的身份证号：" + sfzh);

        } else if (mainIntent.hasExtra("SFZH")) {
            sfzh = mainIntent.getStringExtra("SFZH");
            Log.i("宁波警务通", "传入的身份证号：" + sfzh);
        } else {
            Map<String, String> mapUserInfo = UserInfo.getUserInfo(this);
            Log.i("mapUserInfo", (mapUserInfo == null) ? "is null" : mapUserInfo.toString());
            if (mapUserInfo == null) {
                sfzh = "";
            } else if (mapUserInfo.get("extra_1") == null) {
                sfzh = "";
            } else {
                sfzh = mapUserInfo.get("extra_1");
            }
            Log.i("温州警务通", "传入的身份证号：" + sfzh);
        }
        jcApplication.setCurUserSfzh(sfzh);
    }

    /**
     * Binds by action and package, so only a service in that package can match. Exceptions are
     * printed and swallowed, which leaves the screen usable with no LgtServer set.
     */
    private void initAidl() {
        Intent intent = new Intent();
        intent.setAction("com.telvanex.zk.Action.thirdpartLogin");
        intent.setPackage("com.telvanex.zk.sx");
        try {
            this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initWebView() {
        webView = (WebView) findViewById(R.id.wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // jsObject needs the view, so it is created after the view lookup and before the chrome
        // client, which takes jsObject as an argument.
        jsObject = new JsObject(this, jcApplication, webView);
        webviewNav = WebviewNavFactory.createWebviewNav(webView);
        JcJavascriptHistory javascriptHistory = new JcJavascriptHistory(webviewNav);
        // Page scripts reach these two objects under the names androidCamera and history.
        webView.addJavascriptInterface(jsObject, "androidCamera");
        webView.addJavascriptInterface(javascriptHistory, "history");
        webSettings.setDomStorageEnabled(true);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        jcWebViewClient = new JcWebViewClient(this, jcApplication);
        jcWebViewClient.setWelcomeView(welcomeView);
        jcWebViewClient.setWebviewNav(webviewNav);
        // These observers run when jcWebViewClient completes login. RequestUserInfo receives
        // actionBarTitle, so the action bar must be built before this method runs.
        jcWebViewClient.getLoginObserverList().add(new RequestUserInfo(this, jcApplication,
                actionBarTitle));
        jcWebViewClient.getLoginObserverList().add(new RequestWorkOrder(this, jcApplication));
        webView.setWebViewClient(jcWebViewClient);
        jcWebChromeClient = new JcWebChromeClient(this, jsObject);
        webView.setWebChromeClient(jcWebChromeClient);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only when webviewNav has history. Otherwise false is returned,
                // so the key falls through to the activity's onBackPressed.
                boolean bRet = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webviewNav.hasHistory()) {
                                webviewNav.goBack();
                                bRet = true;
                            }
                            break;
                    }
                }
                return bRet;
            }
        });
    }

    /**
     * The implementation must create the welcome view and pass it to setWelcomeView, because
     * initWebView hands that field to jcWebViewClient right afterwards.
     */
    protected abstract void initWelcomView();

    public FrameLayout getMainContainer() {
        return mainContainer;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWelcomeView(View welcomeView) {
        this.welcomeView = welcomeView;
    }

    @Override
    public void onBackPressed() {
        // Example: a press at time t shows the hint and sets exitTime to t. A press at t+1500
        // gives a difference of 1500, which is not over 2000, so logout is posted. A press at
        // t+2500 would show the hint again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Handled by onEventMainThread(LogoutEvent) in this class.
            de.greenrobot.event.EventBus.getDefault().post(new LogoutEvent());
        }
    }

    @Override
    protected void onStop() {
        // Drops pending requests tagged "ssyRequest" and stops location updates while the screen
        // is hidden. onStart registers the listener and starts the service again.
        jcApplication.getRequestQueue().cancelAll("ssyRequest");
        jcApplication.getLocationService().unregisterListener(bdLocationListener); //注销掉监听
        jcApplication.getLocationService().stop(); //停止定位服务
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.STOP));
        super.onStop();
    }

    public void onEventMainThread(LogoutEvent event) {
        // Builds the logout URL from the stored host, sends the device id as the only parameter,
        // and then closes the app.
        String url = "http://" + jcApplication.getSharedPreferences().getString("host", "") +
                "/logout";
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", jcApplication.getDeviceId_2());
        JcRequest request = new JcRequest(params, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "注销失败：" + error.getMessage());
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "注销成功");
            }
        });
        jcApplication.getRequestQueue().add(request);
        // The closer is called right after the request is queued, without waiting for a reply.
        // Both response listeners only write to the log.
        ScheduledCloser.getInstance().closeApp();
    }

    public void onEventMainThread(WorkOrderEvent event) {
        String workOrderUrl = event.getUrl();
        // Navigates the page to the URL carried by the event.
        webView.loadUrl(workOrderUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent.hasExtra("url")) {
            String url = intent.getStringExtra("url");
            String fullUrl = "http://" + jcApplication.getSharedPreferences().getString("host", "")
                    + url + "&sfzh=" + jcApplication.getCurUserSfzh();
            webView.loadUrl(fullUrl);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.START));
        LocationService locationService = jcApplication.getLocationService();
        locationService.registerListener(bdLocationListener);
        // The "from" extra picks the location option. A missing extra or 0 uses the default
        // option, and 1 uses getOption. Any other value keeps whatever option was already set.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
        locationService.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.RESUME));
    }

    @Override
    protected void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.PAUSE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().post(new
                ActivityStateChangeEvent(this, JcActivityState.DESTORY));
        // Unregisters so no further events reach a destroyed activity, and releases the binding
        // made in initAidl.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        unbindService(conn);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Codes 9988 and 9989 answer file choosers opened through jcWebChromeClient. The first
        // returns a single Uri and the second returns a Uri array.
        if (requestCode == 9988) {
            // A null callback means no upload is waiting, so the result is ignored.
            if (null == jcWebChromeClient.getmUploadMessage()) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    jcWebChromeClient.getmUploadMessage().onReceiveValue(uri);
                } else {
                    // With no data Uri in the result, the picture is taken to be in jsObject's
                    // temporary image file, and that file's Uri is returned.
                    jcWebChromeClient.getmUploadMessage().onReceiveValue(Uri.fromFile(new File
                            (jsObject.getTmpImagePath(false))));
                }
            } else {
                jcWebChromeClient.getmUploadMessage().onReceiveValue(null);
            }
            // Clearing the callback lets the next chooser install a fresh one, so each callback is
            // answered only once here.
            jcWebChromeClient.setmUploadMessage(null);
        } else if (requestCode == 9989) {
            if (jcWebChromeClient.getmFilePathCallback() == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri[] results = new Uri[]{data.getData()};
                    jcWebChromeClient.getmFilePathCallback().onReceiveValue(results);
                } else {
                    Uri[] results = new Uri[]{Uri.fromFile(new File(jsObject.getTmpImagePath
                            (false)))};
                    jcWebChromeClient.getmFilePathCallback().onReceiveValue(results);
                }
            } else {
                // In this branch a cancelled pick sends an empty array rather than null.
                jcWebChromeClient.getmFilePathCallback().onReceiveValue(new Uri[]{});
            }
            jcWebChromeClient.setmFilePathCallback(null);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0://ocr
                    // OcrUtil turns the recognised fields and the photo path into JSON, which is
                    // passed as a single-quoted string to the function named by jsObject.
                    String[] recogResult = data.getStringArrayExtra("recogResult");
                    String sfzFilePath = data.getStringExtra("photoPath");
                    OcrUtil.parseRecogResult(recogResult, sfzFilePath, new OcrUtil.OcrListner
                            () {
                        @Override
                        public void onParseRecogResultSuccess(String jsonString) {
                            webView.loadUrl(
                                    "javascript:" + jsObject.getJsFnName() + "('" +
                                            jsonString + "')");
                        }
                    });
                    break;
                case 1://扫码
                    // The value is stored on jsObject, and the page is told to fetch it by calling
                    // readQRCodeByCamera.
                    jsObject.setQrValue(data.getStringExtra("result"));
                    webView.loadUrl("javascript:readQRCodeByCamera" + "()");
                    break;
                case 2://拍照
                    // The portrait is decoded near 180x240, scaled to 180x240, and written back
                    // over the same file as JPEG at quality 100, so the page reads the smaller
                    // image.
                    int compressedImageWidth = 180;
                    int compressedImageHeight = 240;
                    Bitmap originalBitmap = ImageUtil.decodeFile(
                            jcApplication.getPortraitPath(),
                            compressedImageWidth, compressedImageHeight,
                            1);
                    Bitmap compressedBitmap = ImageUtil.createScaledBitmap(originalBitmap,
                            compressedImageWidth, compressedImageHeight,
                            1);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(
                                jcApplication.getPortraitPath());
                        compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                fileOutputStream);
                        fileOutputStream.flush();
                        // The bitmaps are recycled only when writing succeeds. After an exception
                        // they are left to the garbage collector.
                        originalBitmap.recycle();
                        compressedBitmap.recycle();
                        System.gc();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs whether or not the write succeeded.
                    invokeJSFn();
                    break;
                case 3 :
                    invokeJSFn();
                    break;
                case 4://录音
                    // Looks up the file path of the chosen recording through the content resolver.
                    // Nothing is sent to the page when the cursor is null or empty.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToNext()) {
                            jsObject.setRecorderUri(uri);
                            int i = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                            String path = cursor.getString(i);
                            webView.loadUrl("javascript:" + jsObject.getRecorderJsFnName() + "('" +
                                    path + "')");
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            webView.loadUrl("javascript:onCameraCanceled" + "()");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void invokeJSFn() {
        // Calls the page function named by jsObject's callback, or getPortrait when no callback is
        // set.
        if (Services.isEmpty(jsObject.getCallback())) {
            webView.loadUrl("javascript:getPortrait" + "()");
        } else {
            webView.loadUrl("javascript:" + jsObject.getCallback() + "()");
        }
    }

    @Override
    public void finish() {
        // Temporary image and photo files are removed before the activity closes.
        deleteTmpImageFile();
        super.finish();
    }

    private void deleteTmpImageFile() {
        String tmpImageFilePath = jsObject.getTmpImagePath(false);
        // Empty or null paths are skipped.
        if (!TextUtils.isEmpty(tmpImageFilePath)) {
            FileUtil.deleteFile(tmpImageFilePath);
        }
        try {
            // A failure here is printed and ignored, so finish still proceeds.
            OcrCameraActivity.deleteTmpPhotos(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JcApplication getJcApplication() {
        return jcApplication;
    }

    ///////////////////////////////////////location////////////////////////////////////

    //定位监听
    private BDLocationListener bdLocationListener = new BDLocationListener() {

        // Called by the location service between onStart and onStop, while this listener is
        // registered.
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            if (bdLocation != null) {

                int code = bdLocation.getLocType();/*
                                                         * 161	网络定位结果
                                                         * 61	GPS定位结果
                                                         * 167	服务端定位失败
                                                         * 505	AK不存在或者非法
                                                         * 63	网络异常
                                                         */
                Log.i("BDLocation", "code:" + Integer.toString(code));
                // A latitude or longitude below 1 is treated as no valid fix. For example, a
                // failed lookup that reports 0.0 and 0.0 leaves the stored point unchanged, and it
                // calls the coordinate handler only when the pstore_locate flag is set.
                if (bdLocation.getLatitude() < 1 ||
                        bdLocation.getLongitude() < 1) {
                    if (getResources().getBoolean(R.bool.pstore_locate)) {
                        jcApplication.getCoordHandler().operator();
                    }
                } else {
                        GeoPoint curPoint;
                        // When AppParams.rectifyLocation is set, the coordinates first go through
                        // GisUtil.transformBD2W. Both branches build the GeoPoint with longitude
                        // first, then latitude.
                        if(AppParams.rectifyLocation)//是否纠偏定位
                        {
                            GisUtil gisUtil = new GisUtil();
                            //百度坐标转换后的经纬度
                            Point curPoint_old = gisUtil.transformBD2W(
                                    bdLocation.getLatitude(),
                                    bdLocation.getLongitude());
                            curPoint =
                                    new GeoPoint(curPoint_old.getLon(),curPoint_old.getLat());
                        }
                        else
                        {
                            curPoint =
                                    new GeoPoint(bdLocation.getLongitude(),
                                            bdLocation.getLatitude());
                        }
                    // Stored on JcApplication so that other components can read the latest fix.
                    jcApplication.setCurGeoPoint(curPoint);
                }

            }

        }
    };
///////////////////////////////////////location////////////////////////////////////
}
