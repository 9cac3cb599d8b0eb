/*
 * Contract for the two string-argument calls a web page uses to open the external app.
 */
package com.telvanex.webview.jsInterface;

public interface LgtJavascriptInterface {
    //登录流管通
    void viewLdrkDetail(String zzzh);

    //登录流管通
    void ldrkdj(String jzwid, String fjid, String fjmc, String gmsfhm);
}
