package com.telvanex.webview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.server.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.bluemobi.dylan.step.step.service.StepService;
import cn.com.obmenix.provider.PstoreContract;
import cn.com.obmenix.pstore.PstoreProvider;

/**
 * Set-up shared by the main app's tests and its start class: the app server stand-in with the
 * run's data (src/test/resources/webview/appserver.json), the pstore user, the step service's binder,
 * the permissions, and a
 * browser for the WebView's page loads (Robolectric's WebView loads nothing).
 */
public class MainApp {
    public static final String SFZH = "330302198001011234";
    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.NFC,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.VIBRATE, Manifest.permission.CAMERA};

    public AppServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts the app server, points the app's host preference at it and gives pstore's user. */
    public MainApp() throws Exception {
        JcApplication app = app();
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                MainApp.class.getResourceAsStream("/webview/appserver.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject keys = new JsonObject();
        keys.addProperty(app.getString(R.string.accessKey), app.getString(R.string.securityKey));
        data.add("accessKeys", keys);
        server = new AppServer(app.getString(R.string.root_name), data);
        app.getSharedPreferences().edit().putBoolean("initialize_first_time", false)
                .putString("host", server.host()).putString("url_protocol_prefix", "http://").commit();
        Robolectric.setupContentProvider(PstoreProvider.class, PstoreContract.AUTHORITY);
        ContentValues user = new ContentValues();
        user.put("extra_1", SFZH);
        user.put("dept_id", "330302000000");
        app.getContentResolver().insert(PstoreContract.UserInfo.CONTENT_URI, user);
        // binding the step service gives its binder, as the OS does for the app's own service
        Intent step = new Intent(app, StepService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(step, step.getComponent(),
                Robolectric.buildService(StepService.class, step).create().get().onBind(step));
    }

    public static JcApplication app() {
        return (JcApplication) RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf((Application) app()).grantPermissions(PERMISSIONS);
    }

    public <T extends android.app.Activity> ActivityController<T> launch(ActivityController<T> c) {
        controllers.add(c);
        return c.setup();
    }

    public ActivityController<STPstoreActivity> launch() {
        return launch(Robolectric.buildActivity(STPstoreActivity.class));
    }

    /** Loads the WebView's last URL as a browser would: page started, GET with cookies kept, page finished. */
    public static int browse(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        int code = conn.getResponseCode();
        for (java.util.Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(h.getKey())) for (String c : h.getValue()) CookieManager.getInstance().setCookie(url, c);
        }
        conn.disconnect();
        client.onPageFinished(webView, url);
        return code;
    }

    /** Runs the main looper until the condition holds (Volley and the schedulers work on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Stops what the run started, so the next test begins with a fresh closer and bus. */
    public void close() {
        for (ActivityController<?> c : controllers) {
            if (EventBus.getDefault().isRegistered(c.get())) EventBus.getDefault().unregister(c.get());
        }
        stop(server);
    }

    /** Ends the app's closer, bus and cookies (all global) and the server; both apps' runs end with it. */
    public static void stop(AppServer server) {
        ScheduledCloser closer = ReflectionHelpers.getStaticField(ScheduledCloser.class, "scheduledCloser");
        if (closer != null && EventBus.getDefault().isRegistered(closer)) EventBus.getDefault().unregister(closer);
        ReflectionHelpers.setStaticField(ScheduledCloser.class, "scheduledCloser", null);
        app().onTerminate();
        CookieManager.getInstance().removeAllCookies(null);
        server.stop();
    }

    /** LocationManager as on a device for the app's targetSdkVersion 30, which still takes GpsStatus listeners. */
    @Implements(LocationManager.class)
    public static class GpsStatusLocationManager extends ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }
    }
}
