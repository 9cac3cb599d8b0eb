/*
 * Starts the session by loading the server's login page with device details in the query string.
 * Three seconds later it hides the welcome view and shows the action bar on the UI thread.
 */
package com.telvanex.wzlwzzsb;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.telvanex.webview.LoginManager;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.VersionUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WzlwzzsbLoginManager extends LoginManager {

    public WzlwzzsbLoginManager(Context context, WebView webView, View welcomeView) {
        super(context, webView, welcomeView);
    }

    @Override
    public void login() {

        String imei = DeviceInfoUtil.getDeviceId(context);
        String czxt = "Android";
        String zxt = context.getPackageName();
        String zxtbbh = VersionUtil.getVersionName(context);
        String mac = DeviceInfoUtil.getMACAddress("wlan0");
        // wlan0 is tried first, and eth0 only when that gives an empty value.
        if (Services.isEmpty(mac)) {
            mac = DeviceInfoUtil.getMACAddress("eth0");
        }

        Log.i("macAddressTest", mac + "");

        // Values go in as they are, without URL encoding, e.g.
        // imei=X&czxt=Android&zxt=<package>&zxtbbh=<version name>&mac=<mac>; a null value is
        // formatted as the text null.
        String urlParam = String.format("imei=%s&czxt=%s&zxt=%s&zxtbbh=%s&mac=%s",
                imei, czxt, zxt, zxtbbh, mac);
        String url = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/czz/login?" + urlParam;
        webView.loadUrl(url);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread after this single run.
                timer.cancel();
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The welcome view is hidden only if it is still visible, and the action
                        // bar is shown only when the activity has one; context must be an
                        // AppCompatActivity for these casts.
                        if (welcomeView != null && welcomeView.getVisibility() == View.VISIBLE) {
                            welcomeView.setVisibility(View.GONE);
                        }
                        if (((AppCompatActivity) context).getSupportActionBar() != null) {
                            ((AppCompatActivity) context).getSupportActionBar().show();
                        }
                    }
                });

            }
        }, 3 * 1000);
    }


}
