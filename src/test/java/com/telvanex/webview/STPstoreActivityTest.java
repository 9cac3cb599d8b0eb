package com.telvanex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telvanex.webview.app.ScheduledCloser;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.telvanex.webview.jsInterface.STJavascriptInterface;
import com.telvanex.webview.server.AppServer;
import com.telvanex.webview.util.DeviceInfoUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The main app's jobs, each through STPstoreActivity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainApp.GpsStatusLocationManager.class)
public class STPstoreActivityTest {
    private MainApp run;
    private JcApplication app;

    @Before
    public void setUp() throws Exception {
        run = new MainApp();
        app = MainApp.app();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.wv);
    }

    private static String loaded(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    private String base() {
        return "http://" + run.server.host();
    }

    /** Launches with all permissions and a GPS fix, loads the login page and waits for the user info. */
    private ActivityController<STPstoreActivity> loggedIn() throws Exception {
        MainApp.grantAll();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(120.651);
        fix.setLatitude(28.012);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<STPstoreActivity> c = run.launch();
        assertEquals(200, MainApp.browse(webView(c.get())));
        final TextSwitcher title = (TextSwitcher) c.get().getSupportActionBar().getCustomView();
        MainApp.await(() -> "欢迎您，张三".equals(String.valueOf(((TextView) title.getCurrentView()).getText())));
        return c;
    }

    private static void click(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog clickMenu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void appStartSetsUpPreferencesQueueSchedulerCloserAndDeviceId() {
        assertEquals("telvanex", app.getRootName());
        assertNotNull(app.getSharedPreferences());
        assertNotNull(app.getRequestQueue());
        assertFalse(app.getScheduledExecutorService().isShutdown());
        assertTrue(EventBus.getDefault().isRegistered(ScheduledCloser.getInstance()));
        assertNotNull(app.getDeviceId_2());
        assertEquals(app.getDeviceId_2(), DeviceInfoUtil.getDeviceId(app));
    }

    @Test
    public void permissionGateShowsSettingsDialogWhenOneIsDeniedForeverAndStartsOnceAllAreGranted() {
        ActivityController<STPstoreActivity> c = run.launch();
        STPstoreActivity a = c.get();
        assertEquals(9900, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(app.getDaoSession());
        assertNull(loaded(a));

        String[] perms = MainApp.PERMISSIONS;
        int[] results = new int[perms.length];
        results[perms.length - 1] = PackageManager.PERMISSION_DENIED;
        MainApp.grantAll();
        shadowOf(app).denyPermissions(perms[perms.length - 1]);
        a.onRequestPermissionsResult(9900, perms, results);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到应用所需权限中有始终被拒绝的，请在系统设置中授权", shadowOf(settings).getMessage().toString());

        MainApp.grantAll();
        click(settings);
        Intent toSettings = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(toSettings, Activity.RESULT_OK, null);
        assertNotNull(app.getDaoSession());
        assertTrue(shadowOf(webView(a)).getJavascriptInterface("androidCamera") instanceof STJavascriptInterface);
        assertNotNull(shadowOf(webView(a)).getJavascriptInterface("history"));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        assertTrue(loaded(a).startsWith(base() + "/telvanex/wslogin?"));
        // a build that is not debuggable starts no remote database inspector
        assertFalse((Boolean) ReflectionHelpers.getField(SQLiteStudioService.instance(), "running"));
    }

    @Test
    public void loginLoadsSignedUrlThenShowsUserAndActionBar() throws Exception {
        MainApp.grantAll();
        final STPstoreActivity a = run.launch().get();
        String url = loaded(a);
        assertTrue(url, url.startsWith(base() + "/telvanex/wslogin?signature="));
        assertTrue(url, url.contains("&gmsfhm=" + MainApp.SFZH + "&fontCssClass=large&imei=" + app.getDeviceId_2() + "&"));
        assertEquals(View.VISIBLE, a.welcomeView.getVisibility());
        assertFalse(a.getSupportActionBar().isShowing());

        assertEquals(200, MainApp.browse(webView(a))); // the server checks the HMAC-SHA1 signature
        final TextSwitcher title = (TextSwitcher) a.getSupportActionBar().getCustomView();
        MainApp.await(() -> "欢迎您，张三".equals(String.valueOf(((TextView) title.getCurrentView()).getText())));
        assertEquals(MainApp.SFZH, run.server.hits("/api/common/getUserInfo").get(0).user);
        MainApp.await(() -> a.welcomeView.getVisibility() == View.GONE && a.getSupportActionBar().isShowing());
    }

    @Test
    public void settingsDialogSavesHostFontAndProtocolForTheNextLogin() throws Exception {
        MainApp.grantAll();
        ActivityController<STPstoreActivity> c = run.launch();
        AlertDialog d = clickMenu(c.get(), R.id.action_settings);
        EditText host = d.findViewById(R.id.etIP);
        assertEquals(run.server.host(), host.getText().toString());
        d.findViewById(R.id.rbXXLarge).performClick();
        host.setText("localhost:8081");
        click(d);
        assertTrue(loaded(c.get()).startsWith("http://localhost:8081/telvanex/wslogin?"));
        assertTrue(loaded(c.get()).contains("&fontCssClass=xxlarge&"));

        c.pause().stop().destroy();
        STPstoreActivity next = run.launch().get();
        assertTrue(loaded(next).startsWith("http://localhost:8081/telvanex/wslogin?"));
        assertTrue(loaded(next).contains("&fontCssClass=xxlarge&"));

        d = clickMenu(next, R.id.action_settings);
        d.findViewById(R.id.rbHttps).performClick();
        ((EditText) d.findViewById(R.id.etIP)).setText("localhost:443");
        click(d);
        assertTrue(loaded(next).startsWith("https://localhost:443/telvanex/wslogin?"));
        // https on port 443: pages of the bare host pass the white list at once
        assertNull(shadowOf(webView(next)).getWebViewClient().shouldInterceptRequest(webView(next), "https://localhost/telvanex/index"));
    }

    @Test
    public void menuRefreshesScansShowsTheCurrentPlaceAndLogsOut() throws Exception {
        STPstoreActivity a = loggedIn().get();
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        assertEquals(1, shadowOf(webView(a)).getReloadInvocations());

        shadowOf(a).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "QR-42"));
        assertEquals("QR-42", ((STJavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("androidCamera")).getQrValue());

        shadowOf(a).clickMenuItem(R.id.action_cur_location);
        MainApp.await(() -> "当前所在位置信息".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        String place = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(place, place.contains("派出所：城东派出所\n责任区：城东一责任区"));
        assertEquals("120.651", run.server.hits("/api/common/getLocationInfo").get(0).params.get("lng"));

        AlertDialog confirm = clickMenu(a, R.id.action_exit);
        assertEquals("确认要注销吗？", String.valueOf(shadowOf(confirm).getMessage()));
        click(confirm);
        assertEquals(base() + "/logout?imei=" + app.getDeviceId_2() + "&app=telvanex", loaded(a));
    }

    @Test
    public void backWalksPageHistoryThenASecondPressWithinTwoSecondsLogsOutAndCloses() throws Exception {
        MainApp.grantAll();
        final STPstoreActivity a = run.launch().get();
        WebView wv = webView(a);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, base() + "/telvanex/list");
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, base() + "/telvanex/detail?id=1");
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(wv, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(wv, KeyEvent.KEYCODE_BACK, back));
        assertEquals(base() + "/telvanex/list", loaded(a));
        assertFalse(keys.onKey(wv, KeyEvent.KEYCODE_BACK, back));

        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        MainApp.await(a::isFinishing);
        AppServer.Hit logout = run.server.hits("/logout").get(0);
        assertEquals("POST", logout.method);
        assertEquals("telvanex", logout.params.get("app"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void everyScreenInTheBackgroundLogsOutAfterTheConfiguredTime() throws Exception {
        MainApp.grantAll();
        final ActivityController<STPstoreActivity> c = run.launch();
        ScheduledCloser.getInstance().setTimeoutDuration(300);
        c.pause().stop();
        MainApp.await(() -> c.get().isFinishing());
        assertEquals(app.getDeviceId_2(), run.server.hits("/logout").get(0).params.get("imei"));
    }

    @Test
    public void workOrderNotificationOpensItsPageInTheMainScreen() throws Exception {
        ActivityController<STPstoreActivity> c = loggedIn();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainApp.await(() -> shadowOf(nm).size() > 0);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("盗窃案待处理", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        c.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(base() + "/telvanex/workorder/view?id=7&sfzh=" + MainApp.SFZH, loaded(c.get()));
    }

    @Test
    public void gotoNewWebviewOpensTheSubScreenAndHistoryBackOrCloseNewWebviewClosesIt() throws Exception {
        MainApp.grantAll();
        STPstoreActivity a = run.launch().get();
        assertTrue(((STJavascriptInterface) shadowOf(webView(a)).getJavascriptInterface("androidCamera")).gotoNewWebview("/telvanex/sub?id=3"));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(STPstoreSimpleWebviewActivity.class.getName(), open.getComponent().getClassName());
        for (int i = 0; i < 2; i++) {
            STPstoreSimpleWebviewActivity sub = run.launch(Robolectric.buildActivity(STPstoreSimpleWebviewActivity.class, open)).get();
            assertEquals(base() + "/telvanex/sub?id=3", loaded(sub));
            if (i == 0) {
                ((SimpleWebviewActivity.JavaScriptInterface) shadowOf(webView(sub)).getJavascriptInterface("history")).back();
            } else {
                ((STJavascriptInterface) shadowOf(webView(sub)).getJavascriptInterface("androidCamera")).closeNewWebview();
            }
            assertTrue(sub.isFinishing());
        }
    }

    @Test
    public void downloadsOpenInAViewerSignalIsTrackedAndTheLastLocationIsKeptOnDestroy() throws Exception {
        ActivityController<STPstoreActivity> c = loggedIn();
        STPstoreActivity a = c.get();
        shadowOf(webView(a)).getDownloadListener().onDownloadStart(base() + "/files/a.pdf", "ua", "", "application/pdf", 10);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base() + "/files/a.pdf", String.valueOf(view.getData()));

        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        ShadowLooper.idleMainLooper();
        assertEquals(-73, app.getSignalDbm());
        // an LTE signal string with fewer fields keeps the last value
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSignalStrength(new SignalStrength(SignalStrengthBuilder.newBuilder().build()) {
            @Override
            public String toString() {
                return "SignalStrength: 1 2";
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(-73, app.getSignalDbm());

        MainApp.await(() -> app.getCurLocation() != null);
        c.pause().stop().destroy();
        assertEquals("120.651", app.getSharedPreferences().getString("latest_log", null));
        assertEquals("28.012", app.getSharedPreferences().getString("latest_lat", null));
    }
}
