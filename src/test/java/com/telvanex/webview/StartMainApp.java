package com.telvanex.webview;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import android.content.ContentValues;

import cn.com.obmenix.provider.PstoreContract;

import com.amap.restapi.GaodeServer;
import com.telvanex.webview.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the main app: the app server and Gaode stand-ins (stubs/servers), then the launcher STPstoreActivity
 * with its permissions granted, and prints what the screen shows and the login URL the WebView
 * loaded. Run: mvn -q test -Dtest=StartMainApp -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainApp.GpsStatusLocationManager.class)
public class StartMainApp {

    @Test
    public void start() throws Exception {
        MainApp run = new MainApp();
        GaodeServer gaode = new GaodeServer();
        try {
            String[] urls = gaode.urlTemplates();
            ContentValues row = new ContentValues();
            row.put("coordinate_conversion_url", urls[0]);
            row.put("address_query_url", urls[1]);
            row.put("cell_location_url", urls[2]);
            MainApp.app().getContentResolver().insert(PstoreContract.LocationInfo.CONTENT_URI, row);
            MainApp.grantAll();
            STPstoreActivity a = run.launch().get();
            WebView wv = a.findViewById(R.id.wv);
            System.out.println("app server: http://" + run.server.host());
            System.out.println("screen: " + a.getClass().getName() + ", texts: " + texts(a.getWindow().getDecorView(), new StringBuilder()));
            System.out.println("login URL: " + shadowOf(wv).getLastLoadedUrl());
            System.out.println("login page: HTTP " + MainApp.browse(wv));
            final TextSwitcher title = (TextSwitcher) a.getSupportActionBar().getCustomView();
            MainApp.await(() -> ((TextView) title.getCurrentView()).getText().length() > 0);
            MainApp.await(() -> a.getSupportActionBar().isShowing());
            System.out.println("action bar: " + ((TextView) title.getCurrentView()).getText());
            System.out.println("screen texts after login: " + texts(a.getWindow().getDecorView(), new StringBuilder()));
            Thread.sleep(1000);
            StringBuilder paths = new StringBuilder();
            synchronized (run.server.hits) {
                for (AppServer.Hit h : run.server.hits) paths.append(' ').append(h.method).append(' ').append(h.path);
            }
            System.out.println("app server requests:" + paths);
        } finally {
            gaode.stop();
            run.close();
        }
    }

    /** The texts of the shown text views under v, each in brackets. */
    public static StringBuilder texts(View v, StringBuilder sb) {
        if (!v.isShown()) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
        return sb;
    }
}
