/*
 * Builds a signed login request and loads it into the WebView, then hides the welcome view and
 * shows the action bar three seconds later. It is also an Observable: setLoginRunningStatus sets
 * its changed flag and complete clears it, and neither method notifies observers.
 */
package com.telvanex.webview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.telvanex.webview.util.CryptoUtils;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class LoginManager extends Observable {
    protected Context context;
    protected WebView webView;
    protected JcApplication jcApplication;

    protected View welcomeView;

    public LoginManager(Context context, WebView webView, View welcomeView) {
        this.context = context;
        this.webView = webView;
        this.welcomeView = welcomeView;
        // The application context is cast to JcApplication, which supplies the shared preferences
        // read in login.
        jcApplication = (JcApplication) context.getApplicationContext();
    }

    public void login() {
        String loginUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/" + context.getString(R.string.root_name) + "/wslogin";
        StringBuilder param = new StringBuilder();

        String now = Long.toString(new Date().getTime());
        String accessKey = context.getString(R.string.accessKey);// 输入accessKey
        String securityKey = context.getString(R.string.securityKey);// 输入securityKey

        // The signature is HMAC-SHA1 over this string, keyed with securityKey. The same accessKey
        // and time are sent as plain parameters next to it.
        String source = "accessKey:" + accessKey + ";time:" + now + ";";
        byte[] signatureBytes = CryptoUtils.hmacSha1(source.getBytes(), securityKey.getBytes());
        // Base64.DEFAULT adds a line break to the output, which the URL encoding below turns into
        // an escaped character.
        byte[] signatureEncodeBytes = Base64.encode(signatureBytes, Base64.DEFAULT);

        try {
            String signature = new String(signatureEncodeBytes, "UTF-8");
            param.append("signature=").append(URLEncoder.encode(signature, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        param.append("&accessKey=").append(accessKey);
        param.append("&time=").append(now);
        //sfhm
        param.append("&gmsfhm=").append(SecurityUtil.getUserInfo().getSfzh());
        //字体大小，默认：xlarge
        param.append("&fontCssClass=").append(jcApplication.getSharedPreferences().getString("font_css_class", "xlarge"));
        //iemi码
        param.append("&imei=").append(DeviceInfoUtil.getDeviceId(context));
        //包名+版本
        param.append("&version=").append(context.getPackageName()).append("_").append(VersionUtil.getVersionName(context));
        //移动端标志
        param.append("&mobile=1");

        String welcomeUrl = context.getString(R.string.welcomeUrl);
        String zxtbh = context.getString(R.string.zxtbh);
        String loginType = context.getString(R.string.loginType);
        param.append("&welcomeUrl=").append(welcomeUrl);
        param.append("&zxtbh=").append(zxtbh);
        param.append("&loginType=").append(loginType);

        // 参数含签名与身份信息，不写入日志
        Log.i("LoginManager", loginUrl);

        webView.loadUrl(loginUrl + "?" + param.toString());

        // A one-shot timer fires after 3000 ms on its own background thread and cancels itself so
        // that the thread ends. Views are touched only inside runOnUiThread, and context must be
        // an AppCompatActivity or the cast fails.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (welcomeView != null && welcomeView.getVisibility() == View.VISIBLE)
                            welcomeView.setVisibility(View.GONE);

                        if(((AppCompatActivity) context).getSupportActionBar() != null)
                            ((AppCompatActivity) context).getSupportActionBar().show();

                    }
                });
            }
        }, 3 * 1000);
    }

    /**
     * 任务完成，清除变更状态
     */
    public void complete() {
        // Clears the changed flag only. Observers are not notified.
        super.clearChanged();
    }

    /**
     * 设置登录状态为正在登录
     */
    public void setLoginRunningStatus() {
        // Marks a login as running by setting the changed flag, without notifying observers.
        super.setChanged();
    }
}
