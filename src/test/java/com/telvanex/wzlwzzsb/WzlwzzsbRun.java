package com.telvanex.wzlwzzsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.telvanex.webview.MainApp;
import com.telvanex.webview.server.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.bluemobi.dylan.step.step.service.StepService;

/**
 * Set-up shared by the flavour's tests and its start class: the app server stand-in (its data
 * object stays live, so a test may change the served version), the permissions and the step
 * service's binder. Page loads and waits use the main app's MainApp.browse and MainApp.await.
 */
public class WzlwzzsbRun {
    public final JsonObject data = new JsonObject();
    public final AppServer server;
    public ActivityController<WebviewActivity> controller;

    /** Starts the app server serving version serverVersion and points the app's host preference at it. */
    public WzlwzzsbRun(String serverVersion) throws Exception {
        WzlwzzsbApplication app = app();
        JsonObject version = new JsonObject();
        version.addProperty("version", serverVersion);
        data.add("version", version);
        server = new AppServer(app.getRootName(), data);
        version.addProperty("downloadUrl", "http://" + server.host() + "/apk/" + app.getRootName() + serverVersion + ".apk");
        app.getSharedPreferences().edit().putBoolean("initialize_first_time", false)
                .putString("host", server.host()).putString("url_protocol_prefix", "http://").commit();
        shadowOf((Application) app).grantPermissions(MainApp.PERMISSIONS);
        Intent step = new Intent(app, StepService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(step, step.getComponent(),
                Robolectric.buildService(StepService.class, step).create().get().onBind(step));
    }

    public static WzlwzzsbApplication app() {
        return (WzlwzzsbApplication) RuntimeEnvironment.getApplication();
    }

    /** Launches the flavour's launcher and waits until the version check is done and the login page is loading. */
    public WebviewActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(WebviewActivity.class).setup();
        final WebView wv = webView(controller.get());
        MainApp.await(() -> String.valueOf(shadowOf(wv).getLastLoadedUrl()).contains("/czz/login"));
        return controller.get();
    }

    public static WebView webView(WebviewActivity a) {
        return a.findViewById(R.id.wv);
    }

    /** Stops what the run started, so the next test begins with a fresh closer and bus. */
    public void close() {
        if (controller != null && EventBus.getDefault().isRegistered(controller.get())) {
            EventBus.getDefault().unregister(controller.get());
        }
        MainApp.stop(server);
    }
}
