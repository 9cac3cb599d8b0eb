/*
 * Stand-in for the Baidu map SDK's SDKInitializer (outside code that cannot be had). The real one
 * loads the native map engine and checks the app key; this stand-in has no engine and only keeps
 * the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        appContext = context.getApplicationContext();
    }
}
