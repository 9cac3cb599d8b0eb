package com.telvanex.webview.vo;

import java.util.List;

/**
 * 离线保存的表单：提交地址和字段列表
 */
public class FormDataCache {
    private String url;
    private List<NameValuePair> data;

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getData() {
        return data;
    }
}
