package com.telvanex.webview.app.event;

/**
 * 待办工单事件，url为要在webview中打开的地址
 */
public class WorkOrderEvent {
    private String url;

    public WorkOrderEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
