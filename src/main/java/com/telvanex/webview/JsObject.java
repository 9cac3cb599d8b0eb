/*
 * Bridges JavaScript running in a WebView to native Android features: camera capture, QR scanning,
 * video recording, date and time pickers, dialer, SMS, image viewing and launching other installed
 * apps. Methods annotated @JavascriptInterface are the entry points the page calls; most store a
 * function name or callback in a field and then start an activity with a request code, so the host
 * Activity can match the result. Results reach the page either through getters it calls afterwards
 * (getQrValue, getZpBase64, getRecorderBase64) or through webView.loadUrl with a "javascript:"
 * URL. The context is cast to Activity throughout, so it must be one.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.zxing.client.android.CaptureActivity;
import com.telvanex.webview.strategy.lgt.LdrkdjStrategy;
import com.telvanex.webview.strategy.lgt.LgtServer;
import com.telvanex.webview.strategy.lgt.ViewLdrkDetailStrategy;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.media.CamParaUtil;
import com.telvanex.webview.util.web.JcVolley;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-request state between a page call and the later activity result, so a newer request
 * overwrites the name, callback or path stored by an older one.
 */
public class JsObject {

    private static final String TAG = "JsObject";

    /**
     * Cast to Activity for startActivityForResult, overridePendingTransition and runOnUiThread, so
     * a non-Activity context throws ClassCastException on those calls.
     */
    private Context context;
    private WebView webView;
    private JcApplication jcApplication;
    /**
     * Recorded by takePicture and exposed through getJsFnName; it is not used to call the page
     * from inside this class.
     */
    private String jsFnName;
    /**
     * Recorded by getPortrait and exposed through getCallback for whoever handles request codes 2
     * and 3.
     */
    private String callback;
    /**
     * Path of the last image written by showImage; reused until getTmpImagePath(true) deletes that
     * file.
     */
    private String tmpImagePath;

    /**
     * Stays null until setQrValue is called and is returned unchanged by getQrValue.
     */
    private String qrValue;

    /**
     * Left null until setLgtServer is called; viewLdrkDetail and ldrkdj do nothing while it is
     * null.
     */
    private LgtServer lgtServer;

    private String recorderJsFnName;
    /**
     * Read by viewRecord and getRecorderBase64, which do nothing or return null while it is unset.
     */
    private Uri recorderUri;

    public JsObject(Context context, JcApplication jcApplication, WebView webView) {
        this.context = context;
        this.jcApplication = jcApplication;
        this.webView = webView;
    }

    public void setLgtServer(LgtServer lgtServer) {
        this.lgtServer = lgtServer;
    }

    public void setRecorderUri(Uri recorderUri) {
        this.recorderUri = recorderUri;
    }

    public String getJsFnName() {
        return jsFnName;
    }

    public void setJsFnName(String jsFnName) {
        this.jsFnName = jsFnName;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * With isNew true the current file is deleted and the path forgotten, then a fresh path root +
     * "/" + currentTimeMillis + ".jpg" is built; with isNew false the existing path is kept, so a
     * write with true followed by a read with false refers to the same file.
     */
    public String getTmpImagePath(boolean isNew) {
        if (isNew && !TextUtils.isEmpty(tmpImagePath)) {
            com.telvanex.webview.util.FileUtil.deleteFile(tmpImagePath);
            tmpImagePath = null;
        }
        if (TextUtils.isEmpty(tmpImagePath)) {
            tmpImagePath = jcApplication.getRootPath() + "/" + System.currentTimeMillis() + ".jpg";
        }
        return tmpImagePath;
    }

    public void setQrValue(String qrValue) {
        this.qrValue = qrValue;
    }

    public String getRecorderJsFnName() {
        return recorderJsFnName;
    }

    public void setRecorderJsFnName(String recorderJsFnName) {
        this.recorderJsFnName = recorderJsFnName;
    }

    /**
     * 拍摄人员身份证
     * @param jsFnName
     */
    @JavascriptInterface
    public void takePicture(String jsFnName) {
        // Stored before the capability check, so the name is replaced even when the camera is not
        // started.
        setJsFnName(jsFnName);
        // Both capture and preview parameters must be known; otherwise a toast reports missing
        // camera parameters and no activity starts.
        if (CamParaUtil.isCatchPicture() && CamParaUtil.isCatchPreview()) {
            Intent intent = new Intent(context, OcrCameraActivity.class);
            Log.i(TAG, "拍摄分辨率为: " + CamParaUtil.getSrcwidth() + " * " + CamParaUtil.getSrcheight());
            Log.i(TAG, "预览分辨率为: " + CamParaUtil.getPreviewWidth() + " * " + CamParaUtil.getPreviewHeight());
            intent.putExtra("WIDTH", CamParaUtil.getPreviewWidth());
            intent.putExtra("HEIGHT", CamParaUtil.getPreviewHeight());
            intent.putExtra("srcwidth", CamParaUtil.getSrcwidth());
            intent.putExtra("srcheight", CamParaUtil.getSrcheight());
            // Request code 0 identifies this capture in the Activity's onActivityResult; the zoom
            // transition is applied right after starting it.
            intent.putExtra("nMainID", 2);
            ((Activity)context).startActivityForResult(intent, 0);
            ((Activity)context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        } else {
            Toast.makeText(context, "未获取到摄像头参数", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拍摄条形码、二维码
     */
    @JavascriptInterface
    public void getQRCode(String charset) {
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("SCAN_WIDTH", 1000);
        intent.putExtra("SCAN_HEIGHT", 1000);
        // A null or empty charset, as judged by Services.isEmpty, falls back to gb2312; the scan
        // area is fixed at 1000 by 1000.
        intent.putExtra("CHARACTER_SET", (Services.isEmpty(charset) ? "gb2312" : charset));
        // The SCAN action is set alongside the explicit CaptureActivity class; the result arrives
        // with request code 1.
        intent.setAction("com.google.zxing.client.android.SCAN");
        ((Activity)context).startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void getQRCode() {
        // Delegates with null so the default character set applies.
        getQRCode(null);
    }

    /**
     * 拍摄肖像
     * @param param true：竖拍，带取景框；false：横拍，不带取景框
     */
    @JavascriptInterface
    public void getPortrait(boolean param, String callback) {
        // The photo is written to the portrait path; request code 2 marks upright with a frame and
        // 3 landscape without one, so the result handler can tell the two modes apart.
        setCallback(callback);
        Intent intent = new Intent(context, JcCameraActivity.class);
        // 图片保存地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, jcApplication.getPortraitPath());
        // 竖拍
        if (param) {
            intent.putExtra("isLandScape", false);
            intent.putExtra("haveRect", true);
            ((Activity)context).startActivityForResult(intent, 2);
        } else {
            // 横拍
            intent.putExtra("isLandScape", true);
            intent.putExtra("haveRect", false);
            ((Activity)context).startActivityForResult(intent, 3);
        }
    }

    @JavascriptInterface
    public String getZpBase64() {
        // Reads the portrait back bounded to 960 by 1280, converts it with ImageUtil.bitmapToBytes
        // and Base64-encodes with DEFAULT flags, which insert line breaks into the text; the
        // bitmap is recycled once encoded and must not be reused.
        Bitmap bm = ImageUtil.readImageFile(jcApplication.getPortraitPath(), 960, 1280);
        String zpBase64 = new String(Base64.encode(ImageUtil.bitmapToBytes(bm), Base64.DEFAULT));
        bm.recycle();
        return zpBase64;
    }

    /**
     * 获取身份证图片base64字符串
     */
    @JavascriptInterface
    public String getSfzBase64(String sfzFilePath) {
        // Same steps as getZpBase64 with the bounds swapped to 1280 by 960 for a landscape card
        // image read from the supplied path.
        Bitmap bm = ImageUtil.readImageFile(sfzFilePath, 1280, 960);
        String sfzBase64 = new String(Base64.encode(ImageUtil.bitmapToBytes(bm), Base64.DEFAULT));
        bm.recycle();
        return sfzBase64;
    }

    /**
     * 获取手机识别码
     */
    @JavascriptInterface
    public String getImei() {
        return jcApplication.getImei();
    }

    /**
     * 显示图片
     */
    @JavascriptInterface
    public void showImage(final String url) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JcVolley.getInstance(context).getImageLoader().get("http://" +
                        jcApplication.getSharedPreferences().getString("host", "") + url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        Bitmap bitmap = imageContainer.getBitmap();
                        // Volley's ImageLoader can call onResponse with a null bitmap before the
                        // download finishes, so only a non-null bitmap is saved and shown.
                        if (bitmap != null) {
                            // Each shown image replaces the previous temporary file; the
                            // getTmpImagePath(false) call below returns this same path, so the
                            // viewer opens what was just saved.
                            com.telvanex.webview.util.FileUtil.saveFile(getTmpImagePath(true), ImageUtil.bitmapToBytes(bitmap));
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(new File(getTmpImagePath(false))), "image/*");
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are only logged; the page receives no notification.
                        Log.e(TAG, "onErrorResponse: showImage", volleyError);
                    }
                });
            }
        });
    }

    /**
     * 获取qrcode的值
     */
    @JavascriptInterface
    public String getQrValue() {
        return qrValue;
    }

    /**
     * 获取gps位置
     * @return gpsx,gpsy,wzhqsj,imei
     */
    @JavascriptInterface
    public String getGpsLocation() {
        // Each value is copied as a stored string with an empty default when absent; a
        // JSONException is only printed, and the JSON built so far is still returned.
        JSONObject jsonObject = new JSONObject();
        SharedPreferences sharedPreferences = jcApplication.getSharedPreferences();
        try {
            jsonObject.put("gpsx", sharedPreferences.getString("latest_log", ""));
            jsonObject.put("gpsy", sharedPreferences.getString("latest_lat", ""));
            jsonObject.put("wzhqsj", sharedPreferences.getString("gps_when", ""));
            jsonObject.put("imei", getImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void callPhone(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + tel));
        context.startActivity(intent);
    }

    /**
     * 发短信
     * @param tel 目标手机号码
     * @param smsBody 信息内容
     */
    @JavascriptInterface
    public void sendMessage(String tel, String smsBody) {
        Uri uri = Uri.parse("smsto:" + tel);
        // A smsto: URI with ACTION_SENDTO opens a messaging app addressed to tel, with the
        // sms_body extra as draft text.
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", smsBody);
        context.startActivity(it);
    }

    /**
     * 获取日期
     * @param jsFnName 函数名称
     * @param defaultDate 默认日期
     * @param format 格式化格式(defaultDate和format共存)
     */
    @JavascriptInterface
    public void showDatePicker(final String jsFnName, final String defaultDate, final String format) {
        Calendar defaultCalendar;
        // A null or empty default starts at the current date; otherwise format must parse
        // defaultDate, and a parse failure shows a toast and returns without a dialog.
        if (defaultDate == null || defaultDate.isEmpty()) {
            defaultCalendar = Calendar.getInstance();
        } else {
            Date date;
            try {
                date = new SimpleDateFormat(format).parse(defaultDate);
                defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(context, "默认日期解析失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // No date-set listener is given; the result comes only from the positive button set below,
        // which replaces the default one.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null,
                defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DATE));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                // DatePicker months are zero-based, the same base Calendar.set expects, so month
                // index 2 formats as "03" in the yyyy-MM-dd result.
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                final String date = (String) DateFormat.
                        format("yyyy-MM-dd", calendar);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The date goes between single quotes in a javascript: URL, so the page
                        // function receives one string argument.
                        webView.loadUrl("javascript:" + jsFnName + "('" + date + "')");
                    }
                });
            }
        });
        datePickerDialog.show();
    }

    /**
     * 获取日期和时间
     * @param jsFnName 函数名称
     * @param defaultDate 默认日期
     * @param format 格式化字符串（defaultDate和format共存）
     */
    @JavascriptInterface
    public void showDateTimePicker(final String jsFnName, final String defaultDate, final String format) {
        Calendar defaultCalendar;
        if (defaultDate == null || defaultDate.isEmpty()) {
            defaultCalendar = Calendar.getInstance();
        } else {
            Date date;
            try {
                date = new SimpleDateFormat(format).parse(defaultDate);
                defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(context, "默认日期解析失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Shared by both dialogs: the date button sets year, month and day, then the time listener
        // sets hour and minute. Seconds are never reset, so the ss part of the result is the
        // seconds value at the moment this method ran.
        final Calendar calendar = Calendar.getInstance();
        // The 24-hour time dialog starts at the default hour and minute and is shown only after
        // the date dialog's button is pressed.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);

                final String dateTime = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsFnName + "('" + dateTime + "')");
                    }
                });

            }
        }, defaultCalendar.get(Calendar.HOUR_OF_DAY), defaultCalendar.get(Calendar.MINUTE), true) {
            @Override
            protected void onStop() {}
        };

        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null,
                defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DATE));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dDialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                calendar.set(year, month, day);
                // Chains into the time dialog; cancelling either dialog sends nothing to the page.
                timePickerDialog.show();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 查看流动人口详情
     * @param zzzh 暂住证号
     */
    @JavascriptInterface
    public void viewLdrkDetail(String zzzh) {
        // The strategy must be set before startLgtActivity so the server knows which screen to
        // open.
        if (lgtServer != null) {
            lgtServer.setLgtStrategy(new ViewLdrkDetailStrategy(zzzh));
            lgtServer.startLgtActivity();
        }
    }

    /**
     * 流动人口登记
     * @param jzwid 建筑物id
     * @param fjid 房间id
     * @param fjmc 房间名称
     * @param gmsfhm 公民身份号码
     */
    @JavascriptInterface
    public void ldrkdj(String jzwid, String fjid, String fjmc, String gmsfhm) {
        if (lgtServer != null) {
            // Same pattern as viewLdrkDetail, passing the four identifiers for registration.
            lgtServer.setLgtStrategy(new LdrkdjStrategy(jzwid, fjid, fjmc, gmsfhm));
            lgtServer.startLgtActivity();
        }
    }

    /**
     * 录像
     */
    @JavascriptInterface
    public void callRecorder(String jsFnName) {
        recorderJsFnName = jsFnName;
        // The page function name is kept in recorderJsFnName for whoever handles request code 4;
        // quality value 0 asks the recorder for low quality.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 低质量
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        ((Activity)context).startActivityForResult(intent, 4);
    }

    /**
     * 录像播放
     */
    @JavascriptInterface
    public void viewRecord() {
        // Plays only when a recording Uri is set; the type is always given as video/mp4 whatever
        // the actual file is.
        if (recorderUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(recorderUri, "video/mp4");
            context.startActivity(intent);
        }
    }

    /**
     * 获取刚录制视频的base64字符串
     * @return {_data:"",mime_type:"",_display_name:"",thumbnailBase64:"",videoBase64:""}
     */
    @JavascriptInterface
    public String getRecorderBase64() {
        // Returns null when no recording is known, and also when the query yields no row.
        if (recorderUri == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(recorderUri,
                null, null, null, null);
        try {
        if (cursor != null && cursor.moveToNext()) {
            // JSON keys below are the cursor's own column names, which give _data, mime_type and
            // _display_name in the documented result.
            int _id = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int _data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int mime_type = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            int _display_name = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            // 获取缩略图
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    cursor.getLong(_id), MediaStore.Video.Thumbnails.MICRO_KIND, null);
            // The micro-size thumbnail is looked up by the row's _ID and Base64-encoded the same
            // way as the images above.
            String thumbnailBase64 = new String(Base64.encode(ImageUtil.bitmapToBytes(bitmap), Base64.DEFAULT));
            // 获取视频字节流base64字符串
            String videoBase64 = new String(Base64.encode(com.telvanex.webview.util.FileUtil.readFile(cursor.getString(_data)), Base64.DEFAULT));
            // The whole video file has already been read and encoded into one string, so memory
            // use grows with the recording length.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(cursor.getColumnName(_data), cursor.getString(_data));
                jsonObject.put(cursor.getColumnName(mime_type), cursor.getString(mime_type));
                jsonObject.put(cursor.getColumnName(_display_name), cursor.getString(_display_name));
                jsonObject.put("thumbnailBase64", thumbnailBase64);
                jsonObject.put("videoBase64", videoBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return null;
        } finally {
            // Closing in finally covers both returns inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 启动ssy应用
     */
    @JavascriptInterface
    public void startSsyActivity(String targetUrl) {
        String ssyPkgName = "com.telvanex.ssyWebView";
        // Checks installation first so a missing app produces a toast instead of an
        // ActivityNotFoundException.
        if (!isAppInstalled(context, ssyPkgName)) {
            Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
        } else {
            // 启动应用
            Intent intent = new Intent();
            // The target activity is the package name plus ".MainActivity"; the page URL and the
            // current user's ID number travel as extras.
            intent.setComponent(new ComponentName(ssyPkgName, ssyPkgName + ".MainActivity"));
            intent.putExtra("targetUrl", targetUrl);
            // 携带当前用户身份证号码
            intent.putExtra("SFZH", jcApplication.getCurUserSfzh());
            context.startActivity(intent);
        }
    }

    /**
     * 启动整合查询应用
     */
    @JavascriptInterface
    public void startZhcxActivity(String sfzh) {
        String zhcxPkgName = "com.zhili.aq";
        // Same installed-check pattern as startSsyActivity, against the hard-coded package.
        if (!isAppInstalled(context, zhcxPkgName)) {
            Toast.makeText(context, "整合查询应用未安装", Toast.LENGTH_SHORT).show();
        } else {
            // 启动应用
            Intent i = new Intent();
            // Extras carry the ID number from the page, a fixed auth code, the value of
            // getCurUserJh() and the calling package name; setClassName then targets the activity
            // explicitly.
            i.putExtra("type", true);
            i.putExtra("peopleid", sfzh);
            i.putExtra("authCode", "YOUR_AUTH_CODE");
            i.putExtra("sPoliceCode", jcApplication.getCurUserJh());
            i.putExtra("packagename", "com.telvanex.ssyWebView");
            i.setClassName("com.zhili.aq", "com.zhili.aq.ChechaActivity");
            context.startActivity(i);
        }
    }

    @JavascriptInterface
    public void crashTest() {
        // Dereferencing null makes every call throw NullPointerException on the JavaScript bridge
        // thread.
        String nullStr = null;
        nullStr.toString();
    }

    /**
     * 判断相应的包名是否存在
     */
    public boolean isAppInstalled(Context context,String packageName) {
        final PackageManager packageManager = context.getPackageManager();  // 获取packagemanager
        // Collects every installed package name and checks membership; a null list leaves pName
        // empty, so the result is false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();  // 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }
}
