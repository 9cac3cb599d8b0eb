package com.telvanex.webview.util.web;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 应用共用的Volley请求队列
 */
public class JcVolley {
    private static JcVolley instance;
    private final Context context;
    private final RequestQueue requestQueue;

    private JcVolley(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * 每个Application一个实例
     */
    public static synchronized JcVolley getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new JcVolley(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
