/*
 * Keeps its own stack of visited URLs for a WebView and drives back navigation from that stack,
 * not from the WebView's history. urlLoading either rewinds the stack to an entry whose address
 * matches once the query string is dropped, or pushes the new URL. goBack pops the top entry, lets
 * the listener claim the new top, and otherwise loads that URL in the WebView. Every comparison
 * uses only the part of a URL before the first '?'.
 */
package com.telvanex.webview.util.webview;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.Stack;

/**
 * 基于栈的webview导航
 */
class WebviewNavStackImpl implements IWebviewNav {
    private WebView webView;
    /**
     * The top of the stack is the page currently shown; entries keep their full URL, query
     * included.
     */
    private Stack<String> urlStack;
    private IWebViewNavListener listener;

    public WebviewNavStackImpl(WebView webView) {
        this.webView = webView;
        urlStack = new Stack<>();
    }

    @Override
    public void urlLoading(String url) {

        // Example: with stack [A, B?x=1, C], loading B?x=2 pops C and pushes nothing, so B?x=1
        // stays on top with its old query.
        if(!popToUrl(url)) {
            urlStack.push(url);
            Log.i("urlloading_test", "" + url);
        }
    }

    @Override
    public int getHistoryCount() {
        return urlStack.size();
    }

    @Override
    public boolean hasHistory() {
        // goBack never pops the last entry, because a single entry does not count as history.
        return urlStack.size() > 1;
    }

    @Override
    public void goBack() {

        if(hasHistory()) {
            urlStack.pop();
            String topUrl = getTopUrl();
            // A listener returning true takes over the navigation; the entry has already been
            // popped either way.
            if(listener != null && listener.onGoback(topUrl)) {
                return;
            }
            webView.loadUrl(topUrl);
            Log.i("urlloading_test", "goback_" + topUrl);
        }

    }

    /**
     * 判断给定的url是否是栈顶的url
     * @param url   给定的url
     * @return true表示是栈顶url, false表示不是栈顶url
     */
    private boolean isTopUrl(String url) {
        String topUrl = getTopUrlWithoutParams();
        if(topUrl != null && topUrl.equals(getUrlWithoutParams(url))) {
            return true;
        }else {
            return false;
        }
    }

    private String getTopUrl(){
        String topUrl = null;
        if(!urlStack.isEmpty()) {
            // Gives the same element as peek(), but an empty stack yields null instead of an
            // exception.
            topUrl = urlStack.get(urlStack.size()-1);
        }
        return topUrl;
    }
    private String getTopUrlWithoutParams() {
        String topUrl = getTopUrl();
        if(!TextUtils.isEmpty(topUrl)) {
            return getUrlWithoutParams(topUrl);
        }else {
            return null;
        }
    }
    private String getUrlWithoutParams(String url){
        // Cuts at the first '?', so a/b?x=1 and a/b?y=2 compare equal.
        if(url.contains("?")) {
            return url.substring(0, url.indexOf("?"));
        }else {
            return url;
        }
    }

    private boolean hasUrl(String url) {
        String urlWithoutParams = getUrlWithoutParams(url);
        for (String h : urlStack) {
            if(getUrlWithoutParams(h).equals(urlWithoutParams)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 点出栈, 直到栈顶url等于给定url
     * @param url 给定的url
     * @return true表示栈中存在该url并已出栈到该url
     */
    private boolean popToUrl(String url) {
        if(hasUrl(url)) {
            String urlWithoutParams = getUrlWithoutParams(url);
            // hasUrl has just found a match, so this loop stops at the highest matching entry
            // before the stack runs out.
            while (!getTopUrlWithoutParams().equals(urlWithoutParams)) {
                urlStack.pop();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setListener(IWebViewNavListener listener) {
        this.listener = listener;
    }

    @Override
    public void push(String url) {
        // Pushes without the match-and-rewind that urlLoading does, so duplicate addresses can
        // pile up.
        urlStack.push(url);
    }
}
