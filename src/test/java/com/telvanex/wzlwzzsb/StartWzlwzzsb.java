package com.telvanex.wzlwzzsb;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvanex.webview.MainApp;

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
            System.out.println("screen: " + a.getClass().getName() + ", texts: " + texts(a.getWindow().getDecorView(), new StringBuilder()));
            System.out.println("version check: " + run.server.hits("/api/version").size() + " request(s) to /api/version");
            System.out.println("login URL: " + shadowOf(wv).getLastLoadedUrl());
            System.out.println("login page: HTTP " + MainApp.browse(wv));
            MainApp.await(() -> a.getSupportActionBar().isShowing());
            System.out.println("after login: action bar shown, screen texts: " + texts(a.getWindow().getDecorView(), new StringBuilder())
                    + " (the welcome view is hidden; the rest is the server's page in the WebView)");
        } finally {
            run.close();
        }
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        if (!v.isShown()) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
