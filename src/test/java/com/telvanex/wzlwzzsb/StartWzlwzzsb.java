package com.telvanex.wzlwzzsb;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telvanex.webview.MainApp;
import com.telvanex.webview.StartMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the wzlwzzsb flavour: the app server stand-in (stubs/servers), then the launcher
 * WebviewActivity under WzlwzzsbApplication with its permissions granted, and prints what the
 * screen shows and the login URL the WebView loaded. Run: mvn -q test -Dtest=StartWzlwzzsb -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WzlwzzsbApplication.class)
public class StartWzlwzzsb {

    @Test
    public void start() throws Exception {
        WzlwzzsbRun run = new WzlwzzsbRun("1");
        try {
            WebviewActivity a = run.launch();
            WebView wv = WzlwzzsbRun.webView(a);
            System.out.println("app server: http://" + run.server.host());
            System.out.println("screen: " + a.getClass().getName() + ", texts: " + StartMainApp.texts(a.getWindow().getDecorView(), new StringBuilder()));
            System.out.println("version check: " + run.server.hits("/api/version").size() + " request(s) to /api/version");
            System.out.println("login URL: " + shadowOf(wv).getLastLoadedUrl());
            System.out.println("login page: HTTP " + MainApp.browse(wv));
            MainApp.await(() -> a.getSupportActionBar().isShowing());
            System.out.println("after login: action bar shown, screen texts: " + StartMainApp.texts(a.getWindow().getDecorView(), new StringBuilder())
                    + " (the welcome view is hidden; the rest is the server's page in the WebView)");
        } finally {
            run.close();
        }
    }
}
