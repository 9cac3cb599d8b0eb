package com.telvanex.webview.observer.login;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.R;
import com.telvanex.webview.coord.CoordService;
import com.telvanex.webview.entity.CoordCache;
import com.telvanex.webview.entity.StepRecord;
import com.telvanex.webview.entity.UserInfo;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.web.CookieUtil;
import com.telvanex.webview.util.web.JcRequest;
import com.telvanex.webview.vo.GeoPoint;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Observer that, on each notification, fetches the user profile, then starts or restarts the
 * schedules that profile configures. saveLocationPeriod, uploadStepRecordsPeriod and
 * saveStepRecordPeriod are in seconds. Each keeps its last value when a later response omits its
 * setting.
 */
public class RequestUserInfo implements Observer {

    private static final String TAG = "RequestUserInfo";
    private JcApplication jcApplication;

    private TextSwitcher actionBarTitle;

    private Context context;

    private CoordService coordService;
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledFuture<?> uploadStepRecordSchedule;
    private ScheduledFuture<?> saveStepRecordSchedule;
    /**
     * 300 s means one coordinate upload every five minutes; the "interval" setting overrides it.
     */
    private long saveLocationPeriod=300;
    /**
     * 3600 s means one step-record upload per hour.
     */
    private long uploadStepRecordsPeriod=3600;
    private int period = 10;

    /**
     * 10 s between step-count snapshots.
     */
    private int saveStepRecordPeriod = 10;

    /**
     * context must be an AppCompatActivity, or the cast throws ClassCastException. Its action bar
     * custom view, if any, must be a TextSwitcher. Without an action bar, actionBarTitle stays
     * null and all title updates are skipped.
     */
    public RequestUserInfo(Context context) {
        this.context = context;
        jcApplication = (JcApplication) context.getApplicationContext();
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if(actionBar != null){
            actionBarTitle = (TextSwitcher)actionBar.getCustomView();
        }
    }

    /**
     * 周期性上传位置信息到web服务器
     */
    private void uploadLocationToServer() {
        // Cancelling first keeps repeated responses from stacking several upload tasks. Passing
        // true interrupts a run already in progress.
        if(scheduledFuture != null){
            scheduledFuture.cancel(true);
        }
        scheduledFuture = jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Only the rows loaded here are deleted after a 200. Coordinates cached while the
                // request is in flight stay for the next run. An empty table still posts "[]".
                List<CoordCache> coordCacheList = jcApplication.getDaoSession().getCoordCacheDao().loadAll();
                String coordCacheListJson = gson.toJson(coordCacheList);
                String imei = DeviceInfoUtil.getDeviceId(context);
                String url = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/api/common/recordTrack";
                Log.i(TAG, "url=" + url);
                HttpClient httpClient = new DefaultHttpClient();
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("coordList", coordCacheListJson));
                params.add(new BasicNameValuePair("imei", imei));
                try {
                    HttpPost postMethod = new HttpPost(url);
                    postMethod.setHeader("Charset", "utf-8");
                    postMethod.setHeader("accept-encoding", "gzip");
                    // The same session id is sent under both cookie names.
                    postMethod.setHeader("Cookie","JSESSIONID="+ CookieUtil.getSid() +"; sid="+ CookieUtil.getSid());
                    postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                    HttpResponse response = httpClient.execute(postMethod);
                    String recordTrackResult = EntityUtils.toString(response.getEntity(), "utf-8");
                    Log.i(TAG, "recordTrackCode = " + response.getStatusLine().getStatusCode());
                    Log.i(TAG, "recordTrackResult = " + recordTrackResult);
                    // Any other status keeps the rows, so they are resent next period. An
                    // IOException does the same.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        jcApplication.getDaoSession().getCoordCacheDao().deleteInTx(coordCacheList);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }, 0, saveLocationPeriod, TimeUnit.SECONDS);
        Log.i(TAG, "周期性保存坐标数据到后台的任务初始化完成：jcApplication.getPeriodSaveLocation()="+Long.toString(saveLocationPeriod));
    }

    @Override
    public void update(Observable observable, Object data) {
        final String userInfoUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/api/common/getUserInfo";
        JcRequest userInfoRequest = new JcRequest(null, userInfoUrl, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "获取userInfo失败", error);
                if(actionBarTitle!=null){
                    actionBarTitle.setText("暂时无法获取用户信息...");
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse");
                boolean isSuccess = false;
                try {
                    JSONObject result = new JSONObject(response);
                    if(result.has("resultCode")) {
                        if (result.getInt("resultCode") == 0) {
                            Gson gson = new Gson();
                            final UserInfo userInfo = gson.fromJson(result.getJSONObject("data").toString(), UserInfo.class);
                            Log.i(TAG, userInfo.toString());
                            SecurityUtil.setUserInfo(userInfo);
                            // A non-numeric or non-String setting throws here or below and lands
                            // in the outer catch. That skips every later step, so no schedules are
                            // started and the failure title is shown.
                            if(userInfo.getSettings().containsKey("period")){
                                String periodStr = (String) userInfo.getSettings().get("period");
                                if(!TextUtils.isEmpty(periodStr)){
                                    period = Integer.parseInt(periodStr);
                                }
                            }
                            // Caught on its own so a CoordService failure still lets the schedules
                            // and the welcome title go ahead.
                            try{
                                coordService = new CoordService(context);
                                coordService.setPeriod(period);
                                coordService.start();
                            }catch (Exception e){
                                Log.e(TAG,"coordService init failed,errMsg:"+e.getMessage(),e);
                            }
                            // Parsed before uploadLocationToServer because that method reads
                            // saveLocationPeriod when it schedules. The two step-record periods
                            // follow the same parse-then-start order.
                            if(userInfo.getSettings().containsKey("interval")){
                                String interval = (String) userInfo.getSettings().get("interval");
                                if(!TextUtils.isEmpty(interval)){
                                    saveLocationPeriod = Long.parseLong(interval);
                                }
                            }
                            if(context.getResources().getBoolean(R.bool.need_save_location_to_server)){
                                uploadLocationToServer();
                            }
                            if(userInfo.getSettings().containsKey("saveStepRecordPeriod")){
                                String saveStepRecordPeriodStr = (String) userInfo.getSettings().get("saveStepRecordPeriod");
                                if(!TextUtils.isEmpty(saveStepRecordPeriodStr)){
                                    saveStepRecordPeriod = Integer.parseInt(saveStepRecordPeriodStr);
                                }
                            }
                            startSaveStepRecordSchedule();
                            if(userInfo.getSettings().containsKey("uploadStepRecordsPeriod")){
                                String uploadStepRecordsPeriodStr = (String) userInfo.getSettings().get("uploadStepRecordsPeriod");
                                if(!TextUtils.isEmpty(uploadStepRecordsPeriodStr)){
                                    uploadStepRecordsPeriod = Long.parseLong(uploadStepRecordsPeriodStr);
                                }
                            }
                            if(context.getResources().getBoolean(R.bool.need_upload_step_records)){
                                startUploadStepRecordSchedule();
                            }

                            // The default point is replaced only when both coordinates are
                            // present.
                            if(userInfo.getLng()!=null && userInfo.getLat()!=null){
                                jcApplication.setDefalutPoint(new GeoPoint(userInfo.getLng(),userInfo.getLat()));
                            }

                            if (actionBarTitle != null) {
                                actionBarTitle.setText(userInfo.getWelcomeMsg());
                                actionBarTitle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Empty fields are shown as "无".
                                        String displayUserName = Services.isEmpty(userInfo.getYhmc()) ? "无" : userInfo.getYhmc();
                                        String displayUserSzbm = Services.isEmpty(userInfo.getSzbmmc()) ? "无" : userInfo.getSzbmmc();
                                        String displayUserLxdh = Services.isEmpty(userInfo.getLxdh()) ? "无" : userInfo.getLxdh();
                                        String userInfoMsg = "姓名：" + displayUserName + "\n所在部门：" + displayUserSzbm + "\n联系电话：" + displayUserLxdh;
                                        new AlertDialog.Builder(context).setTitle("用户信息").setMessage(userInfoMsg).setPositiveButton("知道了", null).create().show();
                                    }
                                });

                            }
                            isSuccess=true;
                        } else {
                            String errMsg = result.getString("message");
                            Log.e(TAG, "获取userInfo失败,errMsg:" + errMsg);
                        }
                    }else{
                        Log.e(TAG,"返回的json字符串中无resultCode:"+response);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "获取userInfo失败,errMsg:" + e.getMessage());
                }
                //如果没有取到用户信息则显示错误提示
                if (!isSuccess && actionBarTitle != null) {
                    actionBarTitle.setText("暂时无法获取用户信息...");
                }
            }
        });
        userInfoRequest.setTag("volley");
        jcApplication.getRequestQueue().add(userInfoRequest);
    }

    private void startUploadStepRecordSchedule() {
        if(uploadStepRecordSchedule != null){
            uploadStepRecordSchedule.cancel(true);
        }
        uploadStepRecordSchedule=jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Same rule as the location upload: only the loaded rows are deleted, and only
                // after a 200.
                List<StepRecord> stepRecordList = jcApplication.getDaoSession().getStepRecordDao().loadAll();
                String stepRecordListJson = gson.toJson(stepRecordList);
                String imei = DeviceInfoUtil.getDeviceId(context);
                String url = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/api/common/recordStep";
                Log.i(TAG, "url=" + url);
                HttpClient httpClient = new DefaultHttpClient();
                List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("stepRecordList", stepRecordListJson));
                params.add(new BasicNameValuePair("imei", imei));
                try {
                    HttpPost postMethod = new HttpPost(url);
                    postMethod.setHeader("Charset", "utf-8");
                    postMethod.setHeader("accept-encoding", "gzip");
                    postMethod.setHeader("Cookie","JSESSIONID="+ CookieUtil.getSid() +"; sid="+ CookieUtil.getSid());
                    postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                    HttpResponse response = httpClient.execute(postMethod);
                    String recordTrackResult = EntityUtils.toString(response.getEntity(), "utf-8");
                    Log.i(TAG, "recordStepCode = " + response.getStatusLine().getStatusCode());
                    Log.i(TAG, "recordStepResult = " + recordTrackResult);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        jcApplication.getDaoSession().getStepRecordDao().deleteInTx(stepRecordList);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        },0,uploadStepRecordsPeriod,TimeUnit.SECONDS);
    }

    private void startSaveStepRecordSchedule() {
        if(saveStepRecordSchedule != null){
            saveStepRecordSchedule.cancel(true);
        }
        saveStepRecordSchedule = jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // No snapshot is saved until today's step count is known.
                if(jcApplication.getTodayStepCount() == null){
                    return;
                }
                // The id is a random UUID with its dashes removed, 32 hex characters.
                StepRecord stepRecord = new StepRecord(UUID.randomUUID().toString().replaceAll("-", ""), jcApplication.getTodayStepCount(), Services.getDqsj());
                jcApplication.getDaoSession().getStepRecordDao().save(stepRecord);
                Log.i(TAG, "save stepRecord:" + stepRecord.toString());
            }
        },0, saveStepRecordPeriod,TimeUnit.SECONDS);
    }

    public CoordService getCoordService() {
        return coordService;
    }
}
