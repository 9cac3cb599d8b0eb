package com.telvanex.wzlwzzsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.telvanex.webview.MainApp;
import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.server.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The flavour's jobs, each through WebviewActivity as the program joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WzlwzzsbApplication.class)
public class WebviewActivityTest {
    private WzlwzzsbRun run;

    @After
    public void tearDown() {
        if (run != null) run.close();
    }

    private WebviewActivity start(String serverVersion) throws Exception {
        run = new WzlwzzsbRun(serverVersion);
        return run.launch();
    }

    private static String loaded(WebviewActivity a) {
        return shadowOf(WzlwzzsbRun.webView(a)).getLastLoadedUrl();
    }

    @Test
    public void upToDateAppChecksVersionThenLogsInAndHidesWelcome() throws Exception {
        shadowOf(WzlwzzsbRun.app().getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        WebviewActivity a = start("1");
        assertEquals(1, run.server.hits("/api/version").size());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(200, MainApp.browse(WzlwzzsbRun.webView(a)));
        AppServer.Hit login = run.server.hits("/czz/login").get(0);
        assertEquals("861234567890123", login.params.get("imei"));
        assertEquals("Android", login.params.get("czxt"));
        assertEquals(a.getPackageName(), login.params.get("zxt"));
        assertEquals("1.0", login.params.get("zxtbbh"));
        assertTrue(login.params.containsKey("mac"));
        final View welcome = ReflectionHelpers.getField(a, "welcomeView");
        assertEquals(View.VISIBLE, welcome.getVisibility());
        MainApp.await(() -> welcome.getVisibility() == View.GONE);
    }

    @Test
    public void newerVersionInstallsTheCachedApkOrDownloadsItFirst() throws Exception {
        WzlwzzsbApplication app = WzlwzzsbRun.app();
        File cached = new File(app.getExternalCacheDir(), app.getRootName() + "2.apk");
        new FileOutputStream(cached).close();
        WebviewActivity a = start("2");
        MainApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(cached.getAbsolutePath(), install.getData().getPath());
        assertTrue(loaded(a).contains("/czz/login"));

        run.close();
        cached.delete();
        run = new WzlwzzsbRun("3");
        File apk = new File(app.getExternalCacheDir(), app.getRootName() + "3.apk");
        run.server.files.put("/apk/" + apk.getName(), "APK3".getBytes(StandardCharsets.UTF_8));
        run.launch();
        MainApp.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(apk.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getData().getPath());
        assertEquals("APK3", new String(java.nio.file.Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void baiduFixesReachThePagesGetGpsLocation() throws Exception {
        WebviewActivity a = start("1");
        WzlwzzsbJsObject bridge = (WzlwzzsbJsObject) shadowOf(WzlwzzsbRun.webView(a)).getJavascriptInterface("androidCamera");
        assertEquals("error: curLocation is null", bridge.getGpsLocation());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.0);
        fix.setLongitude(120.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject gps = new JSONObject(bridge.getGpsLocation());
        String lng = WzlwzzsbRun.app().getSharedPreferences().getString("latest_log", null);
        assertEquals(lng, gps.getString("gpsx"));
        assertEquals(WzlwzzsbRun.app().getSharedPreferences().getString("latest_lat", null), gps.getString("gpsy"));
        assertEquals(120.7, Double.parseDouble(lng), 0.02);
        assertNotNull(gps.getString("wzhqsj"));
    }

    @Test
    public void takePictureParsesTheCameraResultOrGivesTheFullPageOnFailure() throws Exception {
        WebviewActivity a = start("1");
        File dir = a.getExternalFilesDir("kernal");
        write(new File(dir, "frame.jpg"), "JPEG");
        write(new File(dir, "frame.txt"), "type=2\n保留=\n姓名=张三\n性别=男\n民族=汉\n出生=19491231\n住址=某路1号\n公民身份号码=11010519491231002X\n");
        WzlwzzsbJsObject bridge = (WzlwzzsbJsObject) shadowOf(WzlwzzsbRun.webView(a)).getJavascriptInterface("androidCamera");

        bridge.takePicture("onOcr");
        JSONObject card = new JSONObject(callbackArg(a, camera(a), "onOcr"));
        assertEquals("张三", card.getString("xm"));
        assertEquals("01", card.getString("mz"));
        assertEquals("2", card.getString("xb"));
        assertEquals(new File(a.getCacheDir(), "cropPic.jpg").getAbsolutePath(), card.getString("sfzPath"));

        write(new File(dir, "frame.txt"), "type=2\n保留=\n姓名=张三\n性别=男\n民族=汉\n出生=19491231\n住址=某路1号\n公民身份号码=110105194912310021\n");
        bridge.takePicture("onMisread");
        assertEquals(new File(a.getCacheDir(), "fullPic.jpg").getAbsolutePath(),
                new JSONObject(callbackArg(a, camera(a), "onMisread")).getString("fullPagePath"));

        bridge.takePicture("onPassport", 13);
        JSONObject failed = new JSONObject(callbackArg(a, camera(a), "onPassport"));
        assertEquals(new File(a.getCacheDir(), "fullPic.jpg").getAbsolutePath(), failed.getString("fullPagePath"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ocr识别失败"));
    }

    @Test
    public void backWalksHistoryThenQuitDialogLogsOutAndLogoutEventCallsServer() throws Exception {
        WebviewActivity a = start("1");
        WebView wv = WzlwzzsbRun.webView(a);
        shadowOf(wv).setCanGoBack(true);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(wv).setCanGoBack(false);

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("javascript:logout()", loaded(a));
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        ShadowProcess.reset();
        run.close();
        a = start("1");
        EventBus.getDefault().post(new LogoutEvent());
        MainApp.await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("GET", run.server.hits("/logout").get(0).method);
    }

    private static void write(File f, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the Kernal camera stand-in the bridge started and hands its result back. */
    private static CardsCameraActivity camera(WebviewActivity a) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CardsCameraActivity.class.getName(), started.getComponent().getClassName());
        CardsCameraActivity cam = Robolectric.buildActivity(CardsCameraActivity.class, started).setup().get();
        shadowOf(a).receiveResult(started, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        return cam;
    }

    /** The page call javascript:fn('<\\uXXXX-escaped json>'), unescaped. */
    private static String callbackArg(WebviewActivity a, CardsCameraActivity cam, String fn) {
        String url = loaded(a);
        assertTrue(url, url.startsWith("javascript:" + fn + "('") && url.endsWith("')"));
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(url.substring(fn.length() + 13, url.length() - 2));
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString();
    }
}
