package com.telvanex.webview.app.event;

import android.app.Activity;

import com.telvanex.webview.app.JcActivityState;

/**
 * activity状态变化事件，由ScheduledCloser跟踪
 */
public class ActivityStateChangeEvent {
    private Activity activity;
    private JcActivityState state;

    public ActivityStateChangeEvent(Activity activity, JcActivityState state) {
        this.activity = activity;
        this.state = state;
    }

    public Activity getActivity() {
        return activity;
    }

    public JcActivityState getState() {
        return state;
    }
}
