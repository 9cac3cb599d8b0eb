/*
 * Performs a login through the IThirdpartLogin binder on a new thread while a progress dialog is
 * shown, then returns to the UI thread to act on the integer result. On result 1 it checks that
 * the package com.telvanex.zk.sx is installed and starts the intent that a subclass builds in
 * assembleIntent. The codes -1, -2 and -3 each show their own toast, and a RemoteException shows
 * another. The context must be an Activity, because it is cast to one for runOnUiThread.
 */
package com.telvanex.webview.strategy.lgt;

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

    /**
     * Returns at once. The login and the jump that follows happen asynchronously, so the caller
     * receives no outcome.
     */
    public void jumpToLgtApp(IThirdpartLogin thirdpartLogin, Context context, String userSfzh) {
        ProgressDialog progressDialog = ProgressDialog.show(context,"提示","正在登录流管通，请稍候...",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                    try {
                        // This remote call runs on the worker thread so that the UI thread stays
                        // free while the dialog is shown.
                        final int result = thirdpartLogin.login(userSfzh);
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed before any branch, so it closes for
                                // every result, including values other than 1, -1, -2 and -3,
                                // which show nothing.
                                progressDialog.dismiss();
                                if (result == 1){
                                    boolean isPkgInstalled = false;
                                    try {
                                        // getApplicationInfo throws NameNotFoundException when the
                                        // package is absent, so the catch leaves isPkgInstalled
                                        // false and the toast below is shown instead.
                                        ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.telvanex.zk.sx", 0);
                                        if (info!=null) {
                                            isPkgInstalled = true;
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (isPkgInstalled) {
                                        Intent intent = assembleIntent();
                                        context.startActivity(intent);
                                    }else {
                                        Toast.makeText(context,"请安装流管通后再试",Toast.LENGTH_LONG).show();
                                    }

                                }else if (result == -1){
                                    Toast.makeText(context,"登录流管通失败：业务逻辑错误,需查看后台日志",Toast.LENGTH_LONG).show();
                                }else if (result == -2){
                                    Toast.makeText(context,"登录流管通失败：网络异常,可能是后台服务挂了或者其他原因",Toast.LENGTH_LONG).show();
                                }else if (result == -3){
                                    Toast.makeText(context,"登录流管通失败：其他错误",Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is dismissed here too, because the success handler
                                // above is never posted when login throws.
                                progressDialog.dismiss();
                                Toast.makeText(context, "登录流管通失败：远程服务调用异常", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
            }
        }).start();
    }

    /**
     * 跳转到流管通功能，每种功能各自组装数据及包名和类名
     */
    abstract Intent assembleIntent();
}
