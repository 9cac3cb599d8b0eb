package com.telvanex.webview.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * 二维码扫描结果
 */
public class EwmHelper {
    // lib_zxing CaptureActivity的结果键和值（CodeUtils.RESULT_TYPE、RESULT_STRING、RESULT_SUCCESS）
    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;

    /**
     * 从扫描界面返回的Intent中取出二维码文本，扫描失败或没有结果时返回null
     */
    public static String getEwm(Intent data) {
        if (data == null) {
            return null;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null || bundle.getInt(RESULT_TYPE) != RESULT_SUCCESS) {
            return null;
        }
        return bundle.getString(RESULT_STRING);
    }
}
