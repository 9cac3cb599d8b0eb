/*
 * Answers web page file-input requests by launching a capture or picker activity chosen from the
 * accept type. Images use the camera or gallery with request code 9990, video uses the camera with
 * 9989, and audio opens Mp3RecorderActivity with 9988. Each entry point first stores the WebView's
 * pending callback on the hosting activity, which must be a JcBaseWebviewActivity, and then calls
 * take. The stored callback stays on the activity until something answers it; here the cancel
 * button and unsupported types do so.
 */
package com.telvanex.webview.util.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvanex.webview.JcApplication;
import com.telvanex.webview.JcBaseWebviewActivity;
import com.telvanex.webview.Mp3RecorderActivity;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.SecurityUtil;

import java.io.File;

public class JcWebChromeClient extends WebChromeClient {
    protected Context context;
    private JcApplication jcApplication;
    private JcBaseWebviewActivity activity;

    public JcWebChromeClient(Context context) {
        this.context = context;
        // Casting here makes any context that is not a JcBaseWebviewActivity fail at construction
        // rather than later.
        this.activity = (JcBaseWebviewActivity) context;
        this.jcApplication = (JcApplication) context.getApplicationContext();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Only the first accept type is used; returning true tells WebView the app will answer
        // filePathCallback itself.
        activity.setFilePathCallback(filePathCallback);
        String acceptType = fileChooserParams.getAcceptTypes()[0];
        take(acceptType);

        return true;
    }

    /**
     * These overloads override nothing; they take the single-Uri callback and share take,
     * defaulting to any type when none is given.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        activity.setUploadMessage(valueCallback);

        take("*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        activity.setUploadMessage(valueCallback);

        take(acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        activity.setUploadMessage(valueCallback);

        take(acceptType);
    }

    /**
     * A null type returns without answering or clearing the stored callback.
     */
    protected void take(String acceptType) {
        if (acceptType == null){
            return;
        }
        if (acceptType.startsWith("image")) {
            // Example: at 12345 ms the photo goes to 12345.jpg in the external cache; its Uri is
            // saved on the activity and passed to the camera as EXTRA_OUTPUT.
            File image = new File(context.getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");

            Uri imageUri = ImageUtil.getUri(context, image);
            activity.setImageUri(imageUri);
            final Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            try {
                boolean onlyCamera = false;
                // The onlyCamera setting skips the chooser dialog; a present key whose value is
                // not a Boolean throws, and the catch below reports that in a toast.
                if(SecurityUtil.getUserInfo()!=null && SecurityUtil.getUserInfo().getSettings().containsKey("onlyCamera")){
                    onlyCamera = (Boolean)SecurityUtil.getUserInfo().getSettings().get("onlyCamera");
                }
                if (onlyCamera) {
                    activity.startActivityForResult(captureIntent, 9990);
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage("请选择图片源")
                            .setCancelable(false)
                            .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling answers whichever callback is pending with null
                                    // and drops it, so the page's file input is not left waiting.
                                    if (activity.getFilePathCallback() != null) {
                                        activity.getFilePathCallback().onReceiveValue(null);
                                        activity.setFilePathCallback(null);
                                    } else if (activity.getUploadMessage() != null) {
                                        activity.getUploadMessage().onReceiveValue(null);
                                        activity.setUploadMessage(null);
                                    }
                                }
                            })
                            .setNegativeButton("相册", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Gallery and camera share code 9990, so a result handler
                                    // cannot tell them apart by the code alone.
                                    activity.startActivityForResult(pickIntent, 9990);
                                }
                            })
                            .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.startActivityForResult(captureIntent, 9990);
                                }
                            }).create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else if (acceptType.startsWith("video")) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // Quality 0 asks the camera app for low-quality video.
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra("acceptType", "video");
            activity.startActivityForResult(intent, 9989);
        } else if (acceptType.startsWith("audio")) {
            Intent intent = new Intent(context, Mp3RecorderActivity.class);
            activity.startActivityForResult(intent, 9988);
        } else {
            Toast.makeText(context, "功能未支持", Toast.LENGTH_LONG).show();
            // Unsupported types release the stored callback immediately.
            activity.clearValueCallback();
        }
    }
}
