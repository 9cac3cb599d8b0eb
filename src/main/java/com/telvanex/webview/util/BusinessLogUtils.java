package com.telvanex.webview.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 业务日志：每条日志以一行JSON追加到应用文件目录下的business_log.txt
 */
public class BusinessLogUtils {
    public static final String LOG_FILE_NAME = "business_log.txt";

    public static void saveLog(Context context, String appKey, String module, int operator, int result,
                               String paramsJsonString) throws Exception {
        JSONObject log = new JSONObject();
        log.put("time", Services.getDqsj());
        log.put("appKey", appKey);
        log.put("module", module);
        log.put("operator", operator);
        log.put("result", result);
        log.put("params", paramsJsonString);
        File file = new File(context.getFilesDir(), LOG_FILE_NAME);
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write((log.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
