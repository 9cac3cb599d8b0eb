/*
 * Uploads forms that were saved while offline, retrying once a minute until the server accepts
 * each one. Every call to update cancels the previous periodic task and starts a new one on the
 * application's scheduled executor. Each pass reads cached rows whose id starts with "offline_"
 * and rebuilds each row as a FormDataCache. It then splits the form's pairs into request
 * parameters and cache-dir files, and posts them with the session id as cookies. A row is deleted
 * only after the server replies with resultCode "0", so any other outcome leaves it for a later
 * pass.
 */
package com.telvanex.webview.observer.login;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.entity.NativeFormCache;
import com.telvanex.webview.entity.NativeFormCacheDao;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.web.CookieUtil;
import com.telvanex.webview.util.web.HttpUtils;
import com.telvanex.webview.vo.FormDataCache;
import com.telvanex.webview.vo.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OfflineFormUploader implements Observer {

    private static final String TAG = "OfflineFormUploader";
    /**
     * Belongs to the uploader, so it is shared by every task that update schedules; a run that
     * finds it set returns at once instead of sending the same rows a second time.
     */
    private boolean isUploading = false;
    /**
     * Holds only the latest periodic task, so the next update call can cancel it.
     */
    private ScheduledFuture<?> schedule;
    private JcApplication jcApplication;

    public OfflineFormUploader(JcApplication jcApplication) {

        this.jcApplication = jcApplication;
    }

    public void update(Observable observable, Object data) {

        // cancel(true) also interrupts the old task if it is in the middle of a pass.
        if (schedule != null) {
            schedule.cancel(true);
        }
        // An initial delay of 0 runs the first pass immediately, then once every minute.
        schedule = jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {

            public void run() {

                if (isUploading) {
                    return;
                }
                isUploading = true;
                // 遍历所有离线生成的表单
                List<NativeFormCache> nativeFormCacheList = jcApplication.getDaoSession().getNativeFormCacheDao()
                        .queryBuilder()
                        .where(NativeFormCacheDao.Properties.Id.like("offline_%"))
                        .list();
                Iterator<NativeFormCache> iter = nativeFormCacheList.iterator();

                while (iter.hasNext()) {

                    // 判断设备当前是否还有信号
                    if (!(jcApplication.getSignalDbm() > -90 && jcApplication.getSignalDbm() < 0)) {
                        // The pass ends unless getSignalDbm() is strictly between -90 and 0 (for
                        // example -70); the remaining forms wait for a later tick.
                        break;
                    }

                    // Signal is checked before each form is taken, so a form is never started
                    // while the signal is weak.
                    NativeFormCache nativeFormCache = iter.next();
                    String content = new String(nativeFormCache.getContent());
                    Gson gson = new Gson();

                    // 将json文本转化为formDataCache
                    FormDataCache formDataCache;
                    try {
                        // Malformed JSON is logged and the row is skipped but not deleted, so it
                        // is retried on every pass.
                        formDataCache = gson.fromJson(content, FormDataCache.class);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        continue;
                    }
                    // Gson returns null for empty content.
                    if (formDataCache == null) {
                        continue;
                    }
                    List<NameValuePair> nameValuePairList = formDataCache.getData();
                    // A form with no pairs is neither sent nor deleted.
                    if (nameValuePairList != null && nameValuePairList.size() > 0) {
                        // 构建请求
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Charset", "utf-8");
                        headers.put("accept-encoding", "gzip");
                        headers.put("Cookie", "JSESSIONID=" + CookieUtil.getSid() + "; sid="
                                + CookieUtil.getSid());
                        Map<String, String> params = new HashMap<String, String>();
                        List<File> files = new ArrayList<File>();
                        for (NameValuePair nameValuePair : nameValuePairList) {

                            // A pair with this reserved name carries the name of an attachment
                            // stored under the app cache dir; a missing file is dropped and the
                            // rest of the form is still posted.
                            if (nameValuePair.getName().equals("__file_name__")) {

                                String fileName = nameValuePair.getValue();
                                File file = new File(jcApplication.getCacheDir(), fileName);
                                if (file.exists()) {
                                    files.add(file);
                                }
                            } else {
                                // If a name repeats, the later value overwrites the earlier one in
                                // the map.
                                params.put(nameValuePair.getName(), nameValuePair.getValue());
                            }
                        }
                        // 发送请求
                        try {
                            String host = SecurityUtil.getUrlProtocolPrefix()
                                    + SecurityUtil.getHost();
                            // If getUrl returns "form/save", the request goes to protocol prefix +
                            // host + "/form/save".
                            String url = host + "/" + formDataCache.getUrl();
                            String response = HttpUtils.post(url, headers, params, files);
                            Log.i(TAG, "start: response====" + response);
                            Map<String, String> map = gson.fromJson(response,
                                    new TypeToken<Map<String, String>>() {
                                    }.getType());
                            if (map.containsKey("resultCode")) {
                                // Deleting here removes only this row; its attachment files in the
                                // cache dir are left in place.
                                if (map.get("resultCode").equals("0")) {
                                    // 删除NativeFormCache
                                    jcApplication.getDaoSession().getNativeFormCacheDao()
                                            .delete(nativeFormCache);
                                } else {
                                    Log.e(TAG, "server error message: "
                                            + (map.containsKey("message") ? map.get("message")
                                                    : "response has no message key"));
                                }
                            } else {
                                Log.e(TAG, "response has no resultCode key");
                            }
                        } catch (Exception e) {
                            // Network and parse failures are logged and the loop moves on to the
                            // next form, keeping this one.
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                // Also reached after the signal break, so the next tick can start a new pass.
                isUploading = false;
            }

        }, 0, 1, TimeUnit.MINUTES);
    }
}
