/*
 * A secondary web view screen that adds the main screen's "androidCamera" JavaScript bridge on top
 * of the base simple web view set-up.
 */
package com.telvanex.webview;

import com.telvanex.webview.jsInterface.STJavascriptInterface;

public class STPstoreSimpleWebviewActivity extends SimpleWebviewActivity {

    protected STJavascriptInterface stJavascriptInterface;

    @Override
    public void initWebView() {
        super.initWebView();

        stJavascriptInterface = new STJavascriptInterface(STPstoreSimpleWebviewActivity.this, webView);
        webView.addJavascriptInterface(stJavascriptInterface, "androidCamera");
    }
}
