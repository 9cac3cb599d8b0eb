/*
 * Contract for requesting a handwritten signature and reading it back as Base64.
 */
package com.telvanex.webview.jsInterface;

public interface SignnameJavascriptInterface {
    //请求手写签名
    void triggerSignname(String fnName);

    //获取base64格式的手写签名照片
    String getSignBase64();
}
