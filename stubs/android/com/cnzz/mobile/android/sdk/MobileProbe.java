// Stand-in for the CNZZ mobile analytics SDK (com.cnzz.mobile.android.sdk.MobileProbe), which is
// not served by any public registry. Only the members the card reader calls; events are logged
// locally instead of being sent to the analytics service.
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
    private static final String TAG = "MobileProbe";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onExit(Context context) {
        Log.d(TAG, "exit " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event, long count) {
        Log.d(TAG, "event " + event + " x" + count);
    }

    public static void onEventBegin(Context context, String event) {
        Log.d(TAG, "begin " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.d(TAG, "end " + event);
    }
}
