/*
 * Contract for a URL history stack that WebView clients push to, update on overriding loads and
 * pop on back, with a listener that can take over back handling.
 */
package com.telvanex.webview.util.webview;

public interface IWebviewNav{
    /**
     *
     * url 加入webview的栈
     * */
    void push(String url);

    /**
     *
     * 页面发送了重写请求（比如ajax请求， window.opne之类的也会引起重写）
     * window.opne引起的重写，有可能略过了webviewClient的shouldOverrideUrlLoading方法，
     * 所以在webviewClient中通过urlLoading来通知webviewNav改变栈。
     * ajax请求引起的重写，也需要通过urlLoading调用来手动处理它的栈结构
     *
     * */
    void urlLoading(String url);

    /**
     *
     * 加入事件监听器，监听回退
     *
     */
    void setListener(IWebViewNavListener iWebViewNavListener);

    /**
     *
     * 判断是否存在历史
     */
    boolean hasHistory();

    /**
     *
     * 返回页面栈的历史总数
     */
    int getHistoryCount();

    /**
     * 浏览器回退时用的
     */
    void goBack();
}
