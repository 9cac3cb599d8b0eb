package com.telvanex.webview.observer.login;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.R;
import com.telvanex.webview.entity.WorkOrder;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.web.CookieUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer that, once notified, polls pending work orders and posts one notification per order.
 */
public class RequestWorkOrder implements Observer {

    private JcApplication jcApplication;
    private Context context;
    private ScheduledFuture<?> workOrderSchedule;

    public RequestWorkOrder(Context context) {
        this.context = context;
        jcApplication = (JcApplication) context.getApplicationContext();
    }

    private void makeWorkOrderNotification(String result) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            JSONObject rs = new JSONObject(result);
            if (rs.has("resultCode") && rs.getInt("resultCode") == 0) {
                JSONArray jsonArray = rs.getJSONArray("data");
                // An empty list posts nothing and leaves earlier notifications showing.
                if (jsonArray.length() == 0) {//如果个数为0则不弹出提示框
                    return;
                }
                Gson gson = new Gson();
                List<WorkOrder> workOrderList = gson.fromJson(jsonArray.toString(), new TypeToken<List<WorkOrder>>() {
                }.getType());
                // Ids count up from 0 on every poll, so a new poll replaces the earlier
                // notifications position by position. The same number is the PendingIntent request
                // code because these intents differ only in extras, which PendingIntent matching
                // ignores. With a single code, FLAG_UPDATE_CURRENT would make every notification
                // open the last url.
                int notificationId = 0;
                for (WorkOrder workOrder : workOrderList) {
                    // 定义Notification的各种属性
                    Intent resultIntent = new Intent(context, context.getClass());
                    resultIntent.putExtra("url", "/" + jcApplication.getRootName() + workOrder.getUrl());
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    context,
                                    notificationId,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setContentTitle("待处理事项")
                                    .setContentText(workOrder.getTxbt())
                                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setTicker("待处理事项")
                                    .setContentIntent(resultPendingIntent)
                                    .setAutoCancel(true);
                    mNotificationManager.notify(notificationId, mBuilder.build());
                    notificationId++;
                }
            } else {
                // A fixed id means each new error replaces the previous one. It stays apart from
                // work order ids while fewer than 100 orders arrive.
                int notificationId = 99;
                // A failure body without "message" throws JSONException, and nothing is posted.
                String message = rs.getString("message");
                Intent resultIntent = new Intent(context, context.getClass());
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                context,
                                notificationId,
                                resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setContentTitle("获取工作指令出错")
                                .setContentText(message)
                                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setTicker("出错啦")
                                .setContentIntent(resultPendingIntent)
                                .setAutoCancel(true);
                mNotificationManager.notify(notificationId, mBuilder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String readBody(HttpEntity entity) throws IOException {
        Header encoding = entity.getContentEncoding();
        if (encoding == null || !"gzip".equalsIgnoreCase(encoding.getValue().trim())) {
            return EntityUtils.toString(entity, "utf-8");
        }
        InputStream in = new GZIPInputStream(entity.getContent());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("utf-8");
        } finally {
            in.close();
        }
    }

    @Override
    public void update(Observable observable, Object state) {
        // Cancelling first keeps repeated notifications from running several polls at once.
        if(workOrderSchedule != null){
            workOrderSchedule.cancel(true);
        }
        // The first poll runs at once, then every 5 minutes. A RuntimeException in run ends the
        // polling.
        workOrderSchedule=jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                String getRemindInfoUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/api/common/getRemindInfo";
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost postMethod = new HttpPost(getRemindInfoUrl);
                    postMethod.setHeader("Charset", "utf-8");
                    postMethod.setHeader("accept-encoding", "gzip");
                    postMethod.setHeader("Cookie","JSESSIONID="+ CookieUtil.getSid() +"; sid="+ CookieUtil.getSid());
                    HttpResponse response = httpClient.execute(postMethod);
                    // Notifications are built on the UI thread. context must be an Activity, or
                    // the cast below throws.
                    final String result = readBody(response.getEntity());
                    // The body is parsed whatever status code this logs. A non-JSON body ends in
                    // the JSONException handler.
                    Log.i("requestWorkOrder","resCode = " + response.getStatusLine().getStatusCode());
                    Log.i("requestWorkOrder","result = " + result);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            makeWorkOrderNotification(result);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        },0,5, TimeUnit.MINUTES);
    }
}
