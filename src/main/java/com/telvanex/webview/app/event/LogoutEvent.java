package com.telvanex.webview.app.event;

/**
 * 自动退出应用事件
 */
public class LogoutEvent {
}
