package com.telvanex.webview.vo;

/**
 * 离线表单中的一个字段
 */
public class NameValuePair {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
