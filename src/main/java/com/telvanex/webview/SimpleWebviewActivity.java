/*
 * Generic web view container that loads the URL from the PARAM_URL extra once permissions are
 * granted. The back key walks back through web history and finishes the activity when none is
 * left. A "history" bridge lets the page close the screen.
 */
package com.telvanex.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.telvanex.webview.util.webview.JcWebChromeClient;
import com.telvanex.webview.util.webview.JcWebViewClient;

/**
 * webview容器类
 */
public class SimpleWebviewActivity extends JcBaseWebviewActivity {

    public static final String PARAM_URL = "_url";
    public static final String PARAM_ISSHOWINWEBVIEW = "_showInWebview=true";

    public class JavaScriptInterface {
        @JavascriptInterface
        public void back() {
            finish();
        }
    }

    @Override
    protected void afterAllPermissionGranted() {
        super.afterAllPermissionGranted();

        // Without the extra, no page is loaded.
        if(getIntent() != null && getIntent().hasExtra(PARAM_URL)) {
            webView.loadUrl(getIntent().getStringExtra(PARAM_URL));
        }
    }

    @Override
    public void initWebView() {
        super.initWebView();

        // 浏览器组件
        JcWebChromeClient jcWebChromeClient = new JcWebChromeClient(SimpleWebviewActivity.this);
        webView.setWebChromeClient(jcWebChromeClient);
        JcWebViewClient jcWebViewClient = new JcWebViewClient.Builder(SimpleWebviewActivity.this)
                .build();
        webView.setWebViewClient(jcWebViewClient);
        // 设置返回键回退到webview上一页
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        //返回键后退
                        if(webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        } else {
                            finish();
                        }
                    }
                }

                return false;
            }
        });

        webView.addJavascriptInterface(new JavaScriptInterface(), "history");
    }

    /**
     * Closes this screen and reports the request as handled.
     */
    @Override
    public boolean closeSimpleWebviewActivity() {
        finish();
        return true;
    }
}
