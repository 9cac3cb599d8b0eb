/*
 * Performs a remote login through the IThirdpartLogin service and, on success, opens an external
 * app screen whose intent each subclass builds in assembleIntent. A progress dialog is shown while
 * a worker thread makes the blocking remote call. The outcome is then posted back to the UI
 * thread, where the dialog is dismissed and either a jump or an error toast follows. The context
 * passed in must be an Activity, because it is cast to one for runOnUiThread.
 */
package com.telvanex.webview.lgt.strategy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.widget.Toast;

import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

public abstract class BaseLgtStrategy {
    public void jumpToLgtApp(IThirdpartLogin thirdpartLogin, Context context, String userSfzh){
        //出现进度条，提示用户正在登录
        ProgressDialog progressDialog = ProgressDialog.show(context, "提示", "正在登录流管通，请稍候...", true);

        // The remote login runs off the calling thread because an AIDL call blocks until the
        // service answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = thirdpartLogin.login(userSfzh);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Result 1 means success, and -1, -2 and -3 each map to their own
                            // error toast. Any other value only dismisses the dialog.
                            if(result == 1){
                                boolean isInstalled = false;
                                try {
                                    // getApplicationInfo throws NameNotFoundException when the
                                    // package is absent, which leaves isInstalled false and leads
                                    // to the install prompt.
                                    ApplicationInfo info = context.getPackageManager()
                                            .getApplicationInfo("com.telvanex.zk.sx", 0);
                                    if(info != null){
                                        isInstalled = true;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                //成功则跳转流管通
                                if(isInstalled){
                                    Intent intent = assembleIntent();
                                    context.startActivity(intent);
                                }else{
                                    Toast.makeText(context, "请安装流管通后再试", Toast.LENGTH_LONG).show();
                                }
                            }else if(result == -1) {
                                Toast.makeText(context, "登录流管通失败：业务逻辑错误,需查看后台日志", Toast.LENGTH_LONG).show();
                            }else if(result == -2){
                                Toast.makeText(context, "登录流管通失败：网络异常,可能是后台服务挂了或者其他原因", Toast.LENGTH_LONG).show();
                            }else if(result == -3){
                                Toast.makeText(context, "登录流管通失败：其他错误", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(context, "登录流管通失败：远程服务调用异常", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Package-private, so only strategies in this package can supply the target intent.
     */
    abstract Intent assembleIntent();
}
