/*
 * Each call returns a new WebviewNavStackImpl bound to the given WebView.
 */
package com.telvanex.webview.util.webview;

import android.webkit.WebView;

public final class WebviewNavFactory {
    private WebviewNavFactory(){}

    public static IWebviewNav createWebviewNav(WebView webView){
        return new WebviewNavStackImpl(webView);
    }

}
