/*
 * Exposes back() to page scripts and pops the native navigation stack only when history exists, so
 * an empty stack does nothing.
 */
package com.telvanex.webview.util.webview;

import android.webkit.JavascriptInterface;

/**
 * html5 backbutton.js 中定义的history对象直接于js交互
 *
 */
public class JcJavascriptHistory {
    private IWebviewNav webviewNav;

    public JcJavascriptHistory(IWebviewNav webviewNav){
        this.webviewNav = webviewNav;
    }

    @JavascriptInterface
    public void back(){
        if(webviewNav.hasHistory()){
            webviewNav.goBack();
        }
    }
}
