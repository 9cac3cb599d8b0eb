/*
 * Activity lifecycle states that activities report in state-change events.
 */
package com.telvanex.webview.app;

/**
 * activity状态
 */
public enum JcActivityState {
    CREATE, START, RESUME, PAUSE, STOP, DESTORY
}
