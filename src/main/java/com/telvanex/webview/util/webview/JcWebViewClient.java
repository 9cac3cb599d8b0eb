/*
 * WebView client that reports login page loads to a LoginManager, feeds in-app navigations to an
 * IWebviewNav, and replaces failed loads with a bundled error page and a log file. It also rejects
 * SSL errors and blocks resource requests outside a whitelist. The navigator and login manager are
 * set only through Builder; the public constructor leaves them null, so those hooks are skipped.
 * Request filtering is on by default and can be toggled at run time.
 */
package com.telvanex.webview.util.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telvanex.webview.JcBaseWebviewActivity;
import com.telvanex.webview.LoginManager;
import com.telvanex.webview.util.SecurityUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class JcWebViewClient extends WebViewClient {
    private static final String TAG = "JcWebViewClient";
    protected Context context;//传入的activity
    private IWebviewNav webviewNav;
    private LoginManager loginManager;

    /**
     * True means every request is checked against SecurityUtil's whitelist.
     */
    private boolean interceptRequest = true;

    public JcWebViewClient(Context context){
        this.context = context;
    }

    private JcWebViewClient(Context context, IWebviewNav webviewNav, LoginManager loginManager){
        this.context = context;

        this.webviewNav = webviewNav;
        this.loginManager = loginManager;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted:" + url);
        // Any URL containing /wslogin or /login, in its path or query, marks a login as running.
        if (url.contains("/wslogin") || url.contains("/login")) {
            if(loginManager!=null)loginManager.setLoginRunningStatus();
        }
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        Log.i(TAG, "onPageFinished: " + url);
        if(loginManager!=null){
            // Only when the login state has changed are observers notified, and complete() is
            // called after them.
            if (loginManager.hasChanged()){
                loginManager.notifyObservers();
                loginManager.complete();
            }
        }
    }

    //html5 web应用如果触发了页面跳转链接，按返回键则返回web应用的上个页面
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading: " + url);
        String hostUrl = SecurityUtil.getUrlProtocolPrefix()
                + SecurityUtil.getHost();
        if (!hostUrl.endsWith("/")) {
            hostUrl = hostUrl + "/";
        }
        // 如果当前页面已经切换到首页了，不需要再往History push url
        if (!url.startsWith(hostUrl + "index") && !url.equals(hostUrl)) {
            if(this.webviewNav!=null)webviewNav.urlLoading(url);
        }

        // Returning false lets the WebView load the URL itself in every case.
        return false;
    }

    /**
     * 加载错误的url时调用此方法
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String msg = "errorCode:" + errorCode +
                " description:" + description +
                " failingUrl:" + failingUrl;
        Log.e(TAG, msg);
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();

        // Error details are saved to a cache file named with a yyyyMMddHHmmss timestamp, so errors
        // within the same second overwrite one file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date());

        File file = new File(context.getCacheDir(),"webviewOnReceivedError"+date+".txt");
        try {
            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(msg.getBytes(StandardCharsets.UTF_8));
            } finally {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String url = "file:///android_asset/html5/error.html";
        // The bundled error page replaces whatever failed to load.
        view.loadUrl(url);

        // If the login state had changed when the load failed, the host activity's settings dialog
        // is shown; this casts context to JcBaseWebviewActivity.
        if(loginManager!=null && loginManager.hasChanged()){
            JcBaseWebviewActivity jcBaseWebviewActivity = (JcBaseWebviewActivity) context;
            jcBaseWebviewActivity.showSettingDialog();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.e(TAG, "ssl error");
        // Cancelling makes the load fail on any certificate error rather than proceeding.
        handler.cancel();
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.i(TAG, "onFormResubmission: " + dontResend.toString());
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // interceptRequest=true可以将禁止访问变为控制白名单访问
        if(!interceptRequest){
            return super.shouldInterceptRequest(view, url);
        }

        // Returning super's result, which is null, lets the request go through, while the empty
        // WebResourceResponse at the end gives the page no data. With an empty whitelist, every
        // request is blocked while interception is on.
        Set<String> whiteList = SecurityUtil.getWhiteList();
        if(whiteList.size()>0){
            // Entries name a host, with or without its port, or the start of a URL such as
            // data:image/png;base64. The path and query do not count.
            Uri uri = Uri.parse(url);
            String host = uri.getHost() == null ? null : uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
            for(String whiteUrl:whiteList){
                if(url.startsWith(whiteUrl) || (host != null && host.contains(whiteUrl))){
                    return super.shouldInterceptRequest(view, url);
                }
            }
            Log.e(TAG,"shouldInterceptRequest: whiteList not contain url[" + url +"]");
        }

        return new WebResourceResponse(null, null, null);
    }

    public void enableInterceptRequest(){
        this.interceptRequest = true;
    }

    public void disableInterceptRequest(){
        this.interceptRequest = false;
    }

    /**
     * Collects the optional navigator and login manager for the private constructor; any left
     * unset stay null.
     */
    static public class Builder{
        private Context context;
        private IWebviewNav webviewNav;
        private LoginManager loginManager;
        public Builder(Context context){
            this.context = context;
        }

        public Builder setWebviewNav(IWebviewNav webviewNav){
            this.webviewNav = webviewNav;
            return this;
        }


        public Builder setLoginManager(LoginManager loginManager){
            this.loginManager = loginManager;
            return this;
        }

        public JcWebViewClient build(){
            return new JcWebViewClient(context, webviewNav, loginManager);
        }

    }
}
