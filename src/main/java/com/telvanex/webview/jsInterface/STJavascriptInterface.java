/*
 * Exposes methods a WebView page calls through the JavaScript bridge. They capture a handwritten
 * signature, open screens of an external login-backed app, and launch several other installed apps
 * with query data. Signature capture starts an activity for a result, and a later getSignBase64
 * call reads the image the hosting activity holds. The two login-flow methods build a strategy
 * object and hand it to the shared LgtServer, which performs the login and the jump. The remaining
 * methods build explicit or package-restricted intents directly, and all JavascriptInterface
 * methods run on the WebView's bridge thread rather than the UI thread.
 */
package com.telvanex.webview.jsInterface;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvanex.webview.STPstoreActivity;
import com.telvanex.webview.WritePadA;
import com.telvanex.webview.lgt.LgtServer;
import com.telvanex.webview.lgt.strategy.BaseLgtStrategy;
import com.telvanex.webview.lgt.strategy.LdrkdjStrategy;
import com.telvanex.webview.lgt.strategy.ViewLdrkDetailStrategy;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.SecurityUtil;

import java.io.IOException;

//提供给网页调用的手写签名、流管通及外部应用跳转接口
public class STJavascriptInterface extends JsObject implements SignnameJavascriptInterface, LgtJavascriptInterface{

    public STJavascriptInterface(Context context, WebView webView) {
        super(context, webView);
    }

    @Override
    @JavascriptInterface
    public void triggerSignname(String fnName) {
        // The result comes back to the hosting activity under request code 9991, and the
        // page-supplied fnName travels with it as an extra.
        Intent intent = new Intent(context, WritePadA.class);
        intent.putExtra("fnName", fnName);
        activity.startActivityForResult(intent, 9991);
    }

    @Override
    @JavascriptInterface
    public String getSignBase64() {
        // Returns null both when no signature URI is held and when reading or compressing the
        // image throws IOException, so the page cannot tell these apart. Base64.DEFAULT inserts
        // line breaks into the output.
        if(activity.getSignnameFileUri() != null){
            try {
                byte[] bytes = ImageUtil.getCompressedBytesFromUri(context, activity.getSignnameFileUri(),
                        1000);
                return Base64.encodeToString(bytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //查看流管通流动人口详情
    @Override
    @JavascriptInterface
    public void viewLdrkDetail(String zzzh){
        // If no server is available, the call does nothing and the page gets no feedback.
        LgtServer lgtServer = STPstoreActivity.getLgtServer();
        if(lgtServer != null){
            BaseLgtStrategy strategy = new ViewLdrkDetailStrategy(zzzh);
            // The strategy must be set before startLgtActivity, which uses whatever strategy is
            // current, and it stays set after the jump.
            lgtServer.setLgtStrategy(strategy);
            lgtServer.startLgtActivity();
        }
    }

    //登记流管通流动人口
    @Override
    @JavascriptInterface
    public void ldrkdj(String jzwid, String fjid, String fjmc, String gmsfhm){
        LgtServer lgtServer = STPstoreActivity.getLgtServer();
        if(lgtServer != null){
            BaseLgtStrategy strategy = new LdrkdjStrategy(jzwid, fjid, fjmc, gmsfhm);
            lgtServer.setLgtStrategy(strategy);
            lgtServer.startLgtActivity();
        }
    }

    /**
     * 启动三有云APP
     */
    @JavascriptInterface
    public void startSsyActivity(String targetUrl) {
        String pkgName = "com.telvanex.ssyWebView";
        // Checking installation first turns a missing app into a toast rather than a failed
        // launch. The explicit component is the package name plus .MainActivity, and the current
        // user's ID number comes from SecurityUtil.
        boolean isInstalled = DeviceInfoUtil.isAppInstalled(context, pkgName);
        if (!isInstalled) {
            Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        ComponentName component = new ComponentName(pkgName, pkgName + ".MainActivity");
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.putExtra("targetUrl", targetUrl);
        intent.putExtra("SFZH", SecurityUtil.getUserInfo().getSfzh());
        context.startActivity(intent);
    }

    /**
     * 启动整合查询APP
     */
    @android.webkit.JavascriptInterface
    public void startZhcxActivity(String sfzh) {
        if (!DeviceInfoUtil.isAppInstalled(context, "com.zhili.aq")) {
            Toast.makeText(context, "整合查询应用未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent i = new Intent();
        i.putExtra("type", true);//是否引用jar包的标志，true：是 ，false：否。 为true时不显示顶部导航栏
        i.putExtra("peopleid", sfzh);//被查询人身份证号码，为空时直接跳转到查询界面（身份证号带X的必须大写）
        i.putExtra("authCode", "YOUR_AUTH_CODE");//授权码
        i.putExtra("sPoliceCode", SecurityUtil.getUserInfo().getJh());//登录人的警号
        i.putExtra("packagename", "com.telvanex.ssyWebView");

        // Uses an explicit package and class, after the install check above, so the launch can
        // target only that activity.
        i.setClassName("com.zhili.aq", "com.zhili.aq.ChechaActivity");//包名加类名
        context.startActivity(i);
    }

    /**
     * 启动人员核查APP
     * @param sfzh 身份证号
     */
    @android.webkit.JavascriptInterface
    public void startObmenixPersonCheck(String sfzh) {
        String[] sendStringArray = new String[1];
        //第一个参数：身份证
        sendStringArray[0] = sfzh;

        // Unlike the two launches above, this has no install check, so startActivity throws
        // ActivityNotFoundException when no activity in that package handles the action.
        Intent intent = new Intent();
        intent.setPackage("cn.com.obmenix.pp.ryhc");
        intent.setAction("obmenix.trans.data");
        intent.putExtra("query_args", sendStringArray);
        context.startActivity(intent);
    }

    /**
     * 启动车辆核查APP
     * @param plateNum 车牌号码
     * @param typeStr 车牌类型
     */
    @android.webkit.JavascriptInterface
    public void startObmenixCarCheck(String plateNum, String typeStr) {
        // The receiver reads query_args by position: index 0 holds the plate number and index 1
        // the plate type.
        String[] sendStringArray = new String[2];
        //车牌
        sendStringArray[0] = plateNum;
        //车牌类型
        sendStringArray[1] = typeStr;

        Intent intent = new Intent();
        intent.setPackage("cn.com.obmenix.pp.clhc");
        intent.setAction("obmenix.trans.data");
        intent.putExtra("query_args", sendStringArray);
        context.startActivity(intent);
    }
}
