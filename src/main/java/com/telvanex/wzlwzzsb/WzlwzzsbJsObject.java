/*
 * Bridges page JavaScript to the card-recognition camera. takePicture records the page's callback
 * name in WebviewActivity, configures the shared recognition settings and starts
 * CardsCameraActivity with request code 0, which WebviewActivity.onActivityResult handles.
 */
package com.telvanex.wzlwzzsb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.kernal.passportreader.sdk.CardsCameraActivity;
import com.telvanex.ocr.OcrJsInterface;
import com.telvanex.ocr.OcrPicturePath;
import com.telvanex.webview.jsInterface.JsObject;

import kernal.idcard.camera.CardOcrRecogConfigure;
import kernal.idcard.camera.SavePath;

public class WzlwzzsbJsObject extends JsObject implements OcrJsInterface {

    /**
     * Created on the first takePicture call and reused afterwards; its files go under the app's
     * cache directory.
     */
    private SavePath ocrSavePath;

    public WzlwzzsbJsObject(Context context, WebView webView) {
        super(context, webView);
    }

    @JavascriptInterface
    @Override
    public void takePicture(String jsFnName) {
        // The one-argument form uses ocrType 2.
        takePicture(jsFnName, 2);
    }

    @JavascriptInterface
    @Override
    public void takePicture(String jsFnName, int ocrType) {
        ((WebviewActivity) context).setOcrCallbackFnName(jsFnName);

        // context must be a WebviewActivity for the callback-name cast above to succeed.
        if (ocrSavePath == null) {
            ocrSavePath = new OcrPicturePath(context.getCacheDir().getAbsolutePath());
        }

        // The recognition configuration is a shared instance that every call rewrites, so the last
        // ocrType passed is the one in effect.
        CardOcrRecogConfigure.getInstance().initLanguage(context.getApplicationContext())
                .setSavePath(ocrSavePath)
                .setSaveCut(true)
                .setnMainId(ocrType)
                .setnSubID(0)
                .setSaveFullPic(true)
                .setSaveCut(true)
                .setSaveHeadPic(true)
                .setnCropType(0);

        //打开一个相机界面，采集结果在WebviewActivity的onActivityResult里处理
        Intent intent = new Intent(context, CardsCameraActivity.class);
        ((Activity) context).startActivityForResult(intent, 0);
    }
}
