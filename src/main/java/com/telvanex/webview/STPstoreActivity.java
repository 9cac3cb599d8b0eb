/*
 * Main web view screen of the app, built on the base web view activity. During web view set-up it
 * installs the "androidCamera" and "history" JavaScript bridges, a login manager with its
 * observers, and the web view client. Once every permission has been granted, it starts the
 * optional step service, binds the external login service, and wires up two NFC sources, the local
 * NFC service and broadcast reads. Card data from either source is turned into JSON and passed to
 * the page's readNfcResult function. The lifecycle methods start, stop and release these pieces
 * only under the same permission check that created them. The options menu offers settings,
 * reload, logout, a current-location lookup and QR scanning.
 */
package com.telvanex.webview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.bluemobi.dylan.step.step.service.StepService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.jsInterface.STJavascriptInterface;
import com.telvanex.webview.lgt.LgtServer;
import com.telvanex.webview.nfc.ECardDTO;
import com.telvanex.webview.nfc.JzzDTO;
import com.telvanex.webview.nfc.NfcCallback;
import com.telvanex.webview.nfc.NfcConstants;
import com.telvanex.webview.nfc.NfcService;
import com.telvanex.webview.nfc.STNfcService;
import com.telvanex.webview.nfc.SfzDTO;
import com.telvanex.webview.nfc.WzPStoreNFCReceiver;
import com.telvanex.webview.observer.login.OfflineFormUploader;
import com.telvanex.webview.observer.login.RequestMarkerTypes;
import com.telvanex.webview.observer.login.RequestUserInfo;
import com.telvanex.webview.observer.login.RequestWorkOrder;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.web.JcRequest;
import com.telvanex.webview.util.webview.IWebviewNav;
import com.telvanex.webview.util.webview.JcJavascriptHistory;
import com.telvanex.webview.util.webview.JcWebChromeClient;
import com.telvanex.webview.util.webview.JcWebViewClient;
import com.telvanex.webview.util.webview.WebviewNavFactory;
import com.telvanex.webview.vo.GeoPoint;
import com.telvanex.webview.vo.Location;
import com.telvanex.webview.vo.LocationInfo;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class STPstoreActivity extends JcBaseWebviewActivity {
    private final static String TAG = "STPstoreActivity";

    /**
     * This holds the time of the last back press that showed the hint; it starts at 0, so the
     * first press always shows the hint.
     */
    private long exitTime;

    protected View welcomeView;

    protected STJavascriptInterface stJavascriptInterface;

    protected JcWebViewClient jcWebViewClient;

    // static: the sub web view (STPstoreSimpleWebviewActivity) registers the same bridge and reaches it too
    private static LgtServer lgtServer;

    /**
     * The connection is kept so that onDestroy can unbind the same object.
     */
    private ServiceConnection lgtConnectionService;

    /**
     * Created in enhanceWebviewCapacity and registered as a login observer; its coordinate service
     * feeds the location menu item, coordHandler and the location save in onDestroy.
     */
    private RequestUserInfo requestUserInfo;

    // 定位中diag
    private ProgressDialog locatingDialog;

    /**
     * Created in enhanceWebviewCapacity; the back key and the "history" bridge both navigate
     * through it.
     */
    private IWebviewNav webviewNav;

    private ServiceConnection serviceConnection;
    /**
     * This holds the result of bindService, so onDestroy unbinds only when the bind actually
     * succeeded.
     */
    private boolean isBind = false;

    /**
     * Stays null until afterAllPermissionGranted runs, which is why every lifecycle use checks it
     * for null first.
     */
    private NfcService nfcService;

    private WzPStoreNFCReceiver pstoreNfcReceiver;

    /**
     * The service is both bound and started, so it keeps running after onDestroy unbinds it. On
     * API 26 and later, a service started this way has to call startForeground soon after it
     * starts.
     */
    private void initStepService() {
        serviceConnection = new ServiceConnection() {
            @Override
            // 连接成功时回调
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                // The binder is cast to the service's local StepBinder class, which gives direct
                // access to the service object; every step change is then handed to the handler
                // built from the application.
                StepService stepService = ((StepService.StepBinder) service).getService();
                // 设置步数变化时的处理机制，存进app context
                stepService.registerStepChangeHandler(createStepChangeHandler((JcApplication) getApplication()));
            }

            //Activity与Service断开连接时回调该方法
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };

        Intent stepStartIntent = new Intent(this, StepService.class);
        // 绑定步数变化的回调
        isBind = bindService(stepStartIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        if(Build.VERSION.SDK_INT >= 26) {
            startForegroundService(stepStartIntent);
        }else {
            startService(stepStartIntent);
        }
    }

    /**
     * One-shot observer: the current-location menu item registers it, and its first notification
     * removes it again, so each tap sends at most one address request. The text shown to the user
     * starts with the locate time and the optional cell track info, and the server's pcs and zrq
     * names are appended when the reply arrives.
     */
    private Observer coordHandler = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if(requestUserInfo.getCoordService() == null) {
                Toast.makeText(STPstoreActivity.this, "coordService is null", Toast.LENGTH_LONG).show();
                return;
            }
            // The builder is final so the response listener can append the server's lines to the
            // lines already added here.
            final StringBuilder sbLocationInfo = new StringBuilder();

            // Removing the observer during update is allowed because java.util.Observable notifies
            // a snapshot of its observer list.
            requestUserInfo.getCoordService().deleteObserver(coordHandler);

            // 根据坐标请求地址信息
            String url = SecurityUtil.getUrlProtocolPrefix()
                    + SecurityUtil.getHost() + "/api/common/getLocationInfo";

            Location location = jcApplication.getCurLocation();

            sbLocationInfo.append("定位时间："+Services.maskFormat(location.getLocateTime(), "####-##-## ##:##:##")+"\n");

            if(!TextUtils.isEmpty(location.getCellTrackInfo())) {
                sbLocationInfo.append(location.getCellTrackInfo()+"\n");
            }

            // Coordinates are sent as Double.toString text, for example 120.5 becomes "120.5".
            Map<String, String> params = new HashMap<String, String>();
            params.put("lng", Double.toString(location.getGeoPoint().getLongitude()));
            params.put("lat", Double.toString(location.getGeoPoint().getLatitude()));

            // Both listeners dismiss the progress dialog, so it closes whether the request
            // succeeds or fails.
            JcRequest GeoReq = new JcRequest(params, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "获取位置信息失败", error);
                    Toast.makeText(STPstoreActivity.this, "获取位置信息失败!", Toast.LENGTH_LONG).show();

                    if(locatingDialog != null) {
                        locatingDialog.dismiss();
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "response:"+response);

                    if(locatingDialog != null) {
                        locatingDialog.dismiss();
                    }

                    JSONObject data = null;
                    LocationInfo locationInfo = null;

                    // The reply must be a JSON object with an object under "data"; Gson maps that
                    // object onto LocationInfo. On a JSONException the user gets a toast and no
                    // location dialog is shown.
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        data = jsonObj.getJSONObject("data");

                        Gson gson = new Gson();
                        locationInfo = gson.fromJson(data.toString(), LocationInfo.class);
                    } catch (JSONException e) {
                        Log.e(TAG, "onResponse: locationInfo解析失败", e);
                        Toast.makeText(STPstoreActivity.this, "locationInfo解析失败!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    sbLocationInfo.append("派出所：");
                    // A missing pcs or a missing name becomes a single space, so the labelled line
                    // is still printed; the zrq line below works the same way.
                    sbLocationInfo.append((locationInfo.getPcs()==null || locationInfo.getPcs().getMc()==null) ? " " : locationInfo.getPcs().getMc());
                    sbLocationInfo.append("\n");
                    sbLocationInfo.append("责任区：");
                    sbLocationInfo.append((locationInfo.getZrq()==null || locationInfo.getZrq().getMc()==null) ? " " : locationInfo.getZrq().getMc());
                    sbLocationInfo.append("\n");

                    showLocationDialog(sbLocationInfo.toString());
                }
            });
            // The tag lets queued requests be cancelled as a group through RequestQueue.cancelAll.
            GeoReq.setTag("volley");
            jcApplication.getRequestQueue().add(GeoReq);
        }
    };

    protected void showLocationDialog(String msg) {
        // 点击“当前位置”按钮弹出对话框
        new AlertDialog.Builder(STPstoreActivity.this)
                .setTitle("当前所在位置信息")
                .setMessage(msg)
                .setPositiveButton("知道了", null)
                .create()
                .show();
    }

    /**
     * Set-up order here: the step service starts only if the resource flag is set, then the
     * external login service is bound, then both NFC sources are wired. Login runs last; the null
     * check covers the case where the web view set-up did not create loginManager.
     */
    @Override
    protected void afterAllPermissionGranted() {
        super.afterAllPermissionGranted();

        if(getResources().getBoolean(R.bool.need_upload_step_records)) {
            // 启动步数统计服务
            initStepService();
        }

        initLgtService();

        // Each card DTO is serialised to JSON with Gson and tagged with its type before being
        // handed to the page.
        nfcService = new STNfcService(this, new NfcCallback() {
            @Override
            public void onIdcardResult(SfzDTO sfz) {
                Gson gson = new Gson();
                String sfzJsonObj = gson.toJson(sfz);

                callReadNfcResult(sfzJsonObj, "idcard");
            }

            @Override
            public void onJzzResult(JzzDTO jzz) {
                Gson gson = new Gson();
                String jzzJsonObj = gson.toJson(jzz);

                callReadNfcResult(jzzJsonObj, "jzzcard");
            }
        });

        // The pstore app's NFC reads arrive as broadcasts and reach the page like the cards above.
        pstoreNfcReceiver = new WzPStoreNFCReceiver(new WzPStoreNFCReceiver.PStoreNFCListner() {
            @Override
            public void onIDCardReadSuccess(SfzDTO sfz) {
                callReadNfcResult(new Gson().toJson(sfz), "idcard");
            }

            @Override
            public void onECardReadSuccess(ECardDTO eCard) {
                callReadNfcResult(new Gson().toJson(eCard), "ecard");
            }
        });
        // Failure actions are registered too, so failure broadcasts still reach the receiver, even
        // though the listener here exposes only success callbacks.
        IntentFilter pstoreNfcFilter = new IntentFilter(NfcConstants.ACTION_NFC_READ_IDCARD_SUCCESS);
        pstoreNfcFilter.addAction(NfcConstants.ACTION_NFC_READ_IDCARD_FAILURE);
        pstoreNfcFilter.addAction(NfcConstants.ACTION_NFC_READ_ECARD_SUCCESS);
        pstoreNfcFilter.addAction(NfcConstants.ACTION_NFC_READ_ECARD_FAILURE);
        // onDestroy unregisters this receiver under the same hasAllPermissionsGranted check, which
        // keeps registration and unregistration paired.
        registerReceiver(pstoreNfcReceiver, pstoreNfcFilter);

        if(loginManager != null) {
            loginManager.login();
        }
    }

    /**
     * JSONObject.quote turns both values into JavaScript string literals, escaping quotes and
     * backslashes. For example, json {"a":1} with type idcard becomes
     * readNfcResult("{\"a\":1}","idcard"). The page must define a global readNfcResult that parses
     * its first argument. evaluateJavascript exists from API 19; older versions run the same
     * script through a javascript: URL.
     */
    private void callReadNfcResult(String json, String type) {
        String script = "readNfcResult(" + JSONObject.quote(json) + "," + JSONObject.quote(type) + ")";
        if(Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    protected void cacheCurUser(Context context, Intent callbackIntent) {
        SecurityUtil.cacheCurUser(context, callbackIntent, 2);
    }

    /**
     * welcomeView is passed to LoginManager in enhanceWebviewCapacity, so it is only non-null
     * there if this method has already run.
     */
    @Override
    protected void initWelcomView() {
        // 初始化welcome页面
        welcomeView = getLayoutInflater().inflate(R.layout.welcom, null);

        FrameLayout mainContainer = (FrameLayout) findViewById(R.id.mainContainer);
        mainContainer.addView(welcomeView);
    }

    @Override
    protected void initWebView() {
        super.initWebView();

        // Webview中javascript接口功能增强
        enhanceWebviewCapacity();
    }

    /**
     * Order matters here: webviewNav must exist before the history bridge and the client builder
     * use it, and loginManager must exist before the builder receives it. Each login observer is
     * notified when login completes.
     */
    protected void enhanceWebviewCapacity() {
        stJavascriptInterface = new STJavascriptInterface(STPstoreActivity.this, webView);
        webView.addJavascriptInterface(stJavascriptInterface, "androidCamera");

        // 浏览器组件增强
        JcWebChromeClient jcWebChromeClient = new JcWebChromeClient(STPstoreActivity.this);
        webView.setWebChromeClient(jcWebChromeClient);
        webviewNav = WebviewNavFactory.createWebviewNav(webView);

        JcJavascriptHistory jcJavascriptHistory = new JcJavascriptHistory(webviewNav);
        webView.addJavascriptInterface(jcJavascriptHistory, "history");

        loginManager = new LoginManager(STPstoreActivity.this, webView, welcomeView);
        requestUserInfo = new RequestUserInfo(STPstoreActivity.this);
        // After login, the observers are notified: user info (which owns the coordinate service),
        // work orders, marker types, and, if configured, the offline form uploader.
        loginManager.addObserver(requestUserInfo);
        loginManager.addObserver(new RequestWorkOrder(this));
        loginManager.addObserver(new RequestMarkerTypes(this));

        // 离线采访件配置信息
        if(getResources().getBoolean(R.bool.need_offline_form)) {
            loginManager.addObserver(new OfflineFormUploader(jcApplication));
        }

        jcWebViewClient = new JcWebViewClient.Builder(STPstoreActivity.this)
                .setLoginManager(loginManager)
                .setWebviewNav(webviewNav)
                .build();
        webView.setWebViewClient(jcWebViewClient);

        setWebviewOnKeyListener();
    }

    /**
     * On ACTION_DOWN of the back key, the listener goes back through webviewNav history and
     * consumes the event. With no history it returns false, so the activity's double-press back
     * handling runs instead.
     */
    protected void setWebviewOnKeyListener() {
        // 设置返回键回退到webview上一页
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        // 判断是否有上一页历史
                        if(webviewNav.hasHistory()) {
                            webviewNav.goBack();
                            return true;
                        }
                    }
                }

                return false;
            }
        });
    }

    /**
     * setPackage makes the intent explicit; Android 5.0 and later reject binding with an implicit
     * service intent. A bind failure such as a SecurityException is caught and only logged.
     */
    protected void initLgtService() {
        // lgt服务启动
        lgtConnectionService = new ServiceConnection() {
            // Clearing the static field makes getLgtServer return null while the remote service is
            // gone.
            public void onServiceDisconnected(ComponentName name) {
                lgtServer = null;
                Log.i(TAG, "获取stub失败.....");
            }

            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // The AIDL proxy is wrapped together with the current user's sfzh, so SecurityUtil
                // must already have user info by the time the connection arrives.
                lgtServer = new LgtServer(IThirdpartLogin.Stub.asInterface(service), STPstoreActivity.this, SecurityUtil.getUserInfo().getSfzh());
                Log.i(TAG, "获取stub成功.....");
            }

        };

        Intent intent = new Intent();
        // 此Action在服务端定义
        intent.setAction("com.telvanex.zk.Action.thirdpartLogin");
        // 指定服务端包名
        intent.setPackage("com.telvanex.zk.sx");
        try {
            bindService(intent, lgtConnectionService, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "LgtService: 绑定远程服务成功");
        } catch(Exception e) {
            Log.e(TAG, "LgtService: lgtConnectionService bind failed", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // NFC reading runs only while the activity is in the foreground, and only once permissions
        // are granted and the service exists; onPause stops it under the same conditions.
        if(hasAllPermissionsGranted() && nfcService != null) {
            nfcService.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(hasAllPermissionsGranted() && nfcService != null) {
            nfcService.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resources are released only under the same permission condition under which
        // afterAllPermissionGranted created them.
        if(hasAllPermissionsGranted()) {
            unbindService(lgtConnectionService);
            lgtServer = null;
            unregisterReceiver(pstoreNfcReceiver);

            // 退出时，保存坐标信息
            if (requestUserInfo != null && requestUserInfo.getCoordService() != null) {
                Location curLocation = jcApplication.getCurLocation();
                SharedPreferences sharedPreferences = jcApplication.getSharedPreferences();
                GeoPoint defaultPoint = jcApplication.getDefalutPoint();

                // With a known fix, all four keys are saved, and a null cell track is stored as an
                // empty string. Otherwise only the default point's coordinates are written, which
                // leaves any earlier gps_when and cell_track_info untouched. apply writes to disk
                // asynchronously.
                if (curLocation != null && curLocation.getGeoPoint() != null) {
                    sharedPreferences.edit().putString("latest_log", Double.toString(curLocation.getGeoPoint().getLongitude()))
                            .putString("latest_lat", Double.toString(curLocation.getGeoPoint().getLatitude()))
                            .putString("gps_when", curLocation.getLocateTime())
                            .putString("cell_track_info", curLocation.getCellTrackInfo()==null ? "" :curLocation.getCellTrackInfo()).apply();
                } else if (defaultPoint != null){
                    sharedPreferences.edit().putString("latest_log", Double.toString(defaultPoint.getLongitude()))
                            .putString("latest_lat", Double.toString(defaultPoint.getLatitude())).apply();
                }
            }

            if(getResources().getBoolean(R.bool.need_upload_step_records)) {
                // 解除service绑定
                if(isBind) {
                    unbindService(serviceConnection);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Incoming intents are offered to the NFC service for card reading before the default
        // handling runs.
        if(hasAllPermissionsGranted() && nfcService != null) {
            nfcService.readIntent(intent);
        }

        super.onNewIntent(intent);
    }

    /**
     * Returns null until the external service connects, and again after a disconnect or after
     * onDestroy.
     */
    public static LgtServer getLgtServer() {
        return lgtServer;
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it does not close the screen directly. For example, a press
        // at 10000 ms shows the hint and stores 10000; a second press at 11500 ms is within 2000
        // ms and posts a LogoutEvent.
        if((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_settings) {
            showSettingDialog();
            return true;
        } else if(id == R.id.action_refresh) {
            webView.reload();
            return true;
        } else if(id == R.id.action_exit) {
            new AlertDialog.Builder(STPstoreActivity.this)
                    .setTitle("提示")
                    .setMessage("确认要注销吗？")
                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The device id and the application root name go into the query
                            // string, and the URL is loaded in the web view itself, so the page
                            // receives the server's logout response.
                            String logoutUrl = SecurityUtil.getUrlProtocolPrefix()+SecurityUtil.getHost()+"/logout"
                                    + "?imei=" + DeviceInfoUtil.getDeviceId(STPstoreActivity.this)
                                    + "&app=" + jcApplication.getRootName();
                            webView.loadUrl(logoutUrl);
                        }
                    })
                    .create()
                    .show();

            return true;
        } else if(id == R.id.action_cur_location) {
            if(requestUserInfo != null && requestUserInfo.getCoordService() != null) {
                // The progress dialog is indeterminate and cancelable, and coordHandler's request
                // listeners dismiss it. coordHandler acts on the coordinate service's next
                // notification.
                locatingDialog = ProgressDialog.show(this, "提示", "正在定位，请稍候...", true, true);

                requestUserInfo.getCoordService().addObserver(coordHandler);
            } else {
                Toast.makeText(STPstoreActivity.this, "coordService is null", Toast.LENGTH_LONG).show();
            }

            return true;
        } else if(id==R.id.action_scan){
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * url is a path appended to the protocol and host, for example "/a" becomes prefix + host +
     * "/a". The method returns true once the sub web view has been started, and false if building
     * or starting the intent throws.
     */
    @Override
    public boolean startSimpleWebviewActivity(String url) {
        try {
            String targetUrl = SecurityUtil.getUrlProtocolPrefix()+SecurityUtil.getHost()+url;

            Intent i = new Intent(STPstoreActivity.this, STPstoreSimpleWebviewActivity.class);
            i.putExtra(STPstoreSimpleWebviewActivity.PARAM_URL, targetUrl);
            startActivity(i);

            return true;
        } catch(Exception e) {
            Log.e(TAG, "gotoNewWebview: fail", e);
        }

        return false;
    }
}
