/*
 * Web view activity that, once every permission is granted, optionally binds and starts the step
 * counting service, then asks the server for its version. A newer version triggers either an
 * install of a cached APK or a download. The login step runs after the version request has either
 * succeeded or failed. A logout event calls the server's logout path and closes the app whatever
 * the outcome. onDestroy unbinds the step service under the same conditions that made
 * afterAllPermissionGranted bind it.
 */
package com.telvanex.webview;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.bluemobi.dylan.step.step.service.StepService;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.util.FileUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.web.JcRequest;
import com.telvanex.webview.util.web.UpdateTask;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class InternetWebviewActivity extends JcBaseWebviewActivity {

    /**
     * Created in initStepService; isBind keeps the result of bindService so that onDestroy unbinds
     * only a binding that actually succeeded.
     */
    private ServiceConnection serviceConnection;
    private boolean isBind = false;

    private void initStepService(){
        //绑定计步服务
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast relies on the bound service returning a StepService.StepBinder, and the
                // handler receives the JcApplication instance.
                StepService stepService = ((StepService.StepBinder)service).getService();
                stepService.registerStepChangeHandler(createStepChangeHandler((JcApplication)getApplication()));
                Log.v("Step", "serviceConnection registerStepChangeHandler finish");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.e("Step", "onServiceDisconnected: " + name.toString());
            }
        };

        //启动计步服务
        Intent stepIntent = new Intent(this, StepService.class);

        // BIND_AUTO_CREATE creates the service if it is not running. The start call below also
        // makes it a started service, so its lifetime does not rest on this binding alone.
        isBind = bindService(stepIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.v("Step", "serviceConnection bind:" + isBind);
        // From API 26 a service started from the background has to be started as a foreground
        // service.
        if(Build.VERSION.SDK_INT>=26){
            startForegroundService(stepIntent);
        }else{
            startService(stepIntent);
        }
    }

    @Override
    protected void afterAllPermissionGranted(){
        super.afterAllPermissionGranted();
        if(getResources().getBoolean(R.bool.need_upload_step_records)){
            initStepService();
        }

        validateUpdate();
        if(getResources().getBoolean(R.bool.debug)){
            showSettingDialog();
        }
    }

    protected void validateUpdate() {
        // The dialog is indeterminate and not cancelable, so only the response or error callbacks
        // below dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(InternetWebviewActivity.this, "提示", "正在获取服务器端版本号...", true, false);
        String versionUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + AppParams.URL_GET_VERSION;
        Log.i("versionUrl", versionUrl);
        StringRequest jsonObjectRequest = new StringRequest(versionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("versionResponse", response);
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try {
                    JSONObject respJson = new JSONObject(response);
                    if(respJson.has("version")){
                        String versionStr = respJson.getString("version");
                        if(!TextUtils.isEmpty(versionStr)){
                            // A non-integer version makes parseInt throw; the catch below logs it
                            // and the finally block still runs login.
                            int serverVersionCode = Integer.parseInt(versionStr);
                            if(jcApplication.getVersionCode()<serverVersionCode){
                                // The cached file name is the root name plus the server version
                                // plus ".apk", for example "app" and "12" give "app12.apk" in the
                                // external cache directory.
                                File apk = new File(jcApplication.getExternalCacheDir(), jcApplication.getRootName() + versionStr + ".apk");
                                if(apk.exists()){
                                    FileUtil.startInstallApk(InternetWebviewActivity.this, apk);
                                }else{
                                    // getString throws if downloadUrl is missing, which skips the
                                    // download but not the login in finally.
                                    String downloadUrl = respJson.getString("downloadUrl");
                                    UpdateTask updateTask = new UpdateTask(InternetWebviewActivity.this, jcApplication);
                                    updateTask.execute(downloadUrl, versionStr);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("validateUpdate", "onResponse: 获取服务器端版本号失败", e);
                }finally {
                    // In finally, so login follows every outcome of a response, including a parse
                    // failure.
                    if(loginManager!=null){
                        loginManager.login();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error skips the update check entirely but still proceeds to
                // login.
                progressDialog.dismiss();
                Log.e("validateUpdate", "onResponse: 获取服务器端版本号失败", error);
                if(loginManager!=null){
                    loginManager.login();
                }
            }
        });
        jcApplication.getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LogoutEvent logoutEvent){
        // Built the same way as the version URL: protocol prefix + host + "/logout".
        String logoutUrl = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/logout";
        final ProgressDialog progressDialog = ProgressDialog.show(InternetWebviewActivity.this,
                "提示", "正在注销，请稍候...", true, false);
        JcRequest jcRequest = new JcRequest(null, logoutUrl,
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Both callbacks close the app, so a failed logout request does not keep the
                    // app open.
                    progressDialog.dismiss();
                    ScheduledCloser.getInstance().closeApp();
                }
            },
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    ScheduledCloser.getInstance().closeApp();
                }
            }
        );
        // The tag lets JcApplication.onTerminate cancel this request through
        // cancelAll(REQUEST_TAG).
        jcRequest.setTag(JcApplication.REQUEST_TAG);
        jcApplication.getRequestQueue().add(jcRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are the same checks that led to binding, and isBind is false when bindService
        // failed, so unbindService is never reached for a connection that was not bound.
        if(hasAllPermissionsGranted()){
            if(getResources().getBoolean(R.bool.need_upload_step_records)){
                if(isBind) unbindService(serviceConnection);
            }
        }
    }


}
