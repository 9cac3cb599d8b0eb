package com.telvanex.webview.entity;

/**
 * 待处理事项，由/api/common/getRemindInfo的data经Gson填充
 */
public class WorkOrder {
    // 事项页面地址（相对于应用根路径）
    private String url;
    // 提醒标题
    private String txbt;

    public String getUrl() {
        return url;
    }

    public String getTxbt() {
        return txbt;
    }
}
