/*
 * Shows help content by loading the URL stored in a string resource into a WebView.
 */
package com.fenvatia.android.bcr;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvatia.android.bcr.base.BaseActivity;
import com.telvanex.webview.R;

/**
 * 帮助内容
 * 
 */
public class AHelp extends BaseActivity {
    
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcr_help);
        
        mWebView = (WebView) findViewById(com.fenvatia.scan.idcard.R.id.introduction_contents);
        IntroductionClient introductionClient = new IntroductionClient();
        // With a WebViewClient set, links are opened inside this WebView rather than handed to
        // another app.
        mWebView.setWebViewClient(introductionClient);
         
        mWebView.loadUrl(getString(R.string.bcr_help_url));
    }
    
    final class IntroductionClient extends WebViewClient {

        private IntroductionClient() {
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }
}
