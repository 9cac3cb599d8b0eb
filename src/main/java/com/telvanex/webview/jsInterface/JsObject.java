/*
 * Exposes native device features to pages in a WebView: each @JavascriptInterface method can be
 * called from page JavaScript. Each method either returns a string directly or opens a dialog or
 * activity and later answers by loading a "javascript:fn(...)" URL built from the callback name
 * the page passed in. Camera, gallery, scanner and video flows first store the callback name and
 * target URI on the hosting activity, then call startActivityForResult, so the activity's result
 * handling delivers those results. File readers accept only paths that canonicalise under the
 * app's cache directories or shared storage. The keys/getItem/setItem/removeItem/clear/length
 * group mirrors the Web Storage API on top of a local database table.
 */
package com.telvanex.webview.jsInterface;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextSwitcher;
import android.widget.TimePicker;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.telvanex.webview.ErrorLogActivity;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.JcBaseWebviewActivity;
import com.telvanex.webview.R;
import com.telvanex.webview.app.event.LogoutEvent;
import com.telvanex.webview.app.event.QrcodeScanEvent;
import com.telvanex.webview.entity.NativeFormCache;
import com.telvanex.webview.qr.QRCodeParser;
import com.telvanex.webview.util.BusinessLogUtils;
import com.telvanex.webview.util.DeviceInfoUtil;
import com.telvanex.webview.util.FileUtil;
import com.telvanex.webview.util.ImageUtil;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.util.web.CookieUtil;
import com.telvanex.webview.util.web.UpdateTask;
import com.telvanex.webview.vo.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * JavaScript Interface
 *
 */

public class JsObject {

    protected static final String TAG = "JsObject";

    /**
     * The context must be a JcBaseWebviewActivity because the constructor casts it; context and
     * activity always refer to the same object.
     */
    protected Context context;

    protected WebView webView;

    protected JcApplication jcApplication;

    protected JcBaseWebviewActivity activity;

    /**
     * Time in milliseconds of the last exit() call that showed the warning toast. It starts at 0,
     * so the first exit() call always just warns.
     */
    private long exitTime;

    /**
     * Built by reflection in the constructor. It stays null when the resource string is empty or
     * when loading or instantiating the class throws one of the caught exceptions.
     */
    private QRCodeParser qrCodeParser;

    /**
     * Casts the context to the hosting activity and its application to the JcApplication type, so
     * any other Context kind throws ClassCastException here.
     */
    public JsObject(Context context, WebView webView) {
        this.context = context;
        this.activity = (JcBaseWebviewActivity) context;
        this.jcApplication = (JcApplication) context.getApplicationContext();
        this.webView = webView;

        // The parser class is named in a string resource, so a build can plug in its own
        // QRCodeParser. newInstance needs a public no-argument constructor on that class.
        String qrCodeParserClassName = context.getString(R.string.qr_code_parser);
        if (Services.isNotEmpty(qrCodeParserClassName)) {
            try {
                qrCodeParser = ((QRCodeParser) Class.forName(qrCodeParserClassName).newInstance());
            } catch (InstantiationException e) {
                Log.e(TAG, "JsObject: qrCodeParser init error", e);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "JsObject: qrCodeParser init error", e);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "JsObject: qrCodeParser init error", e);
            }
        }
    }

    /**
     * The callback name travels as a QrcodeScanEvent on the default EventBus and is posted before
     * the scanner opens. The scan result returns to the activity under request code 1.
     */
    @JavascriptInterface
    public void getQRCode(String fnName) {
        Intent intent = new Intent(context, CaptureActivity.class);
        EventBus.getDefault().post(new QrcodeScanEvent(fnName));
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Two-argument form for pages that omit selectable; it always offers the gallery/camera
     * choice.
     */
    @JavascriptInterface
    public void getPortrait(boolean isAvatar, String callback) {
        getPortrait(isAvatar, callback, true);
    }

    /**
     * Prepares a fresh JPEG target in the external cache, named by the current milliseconds. It
     * stores that URI and the callback on the activity before any intent starts, because the
     * camera writes to that URI and getZpBase64 later reads the same URI back from the activity.
     */
    @JavascriptInterface
    public void getPortrait(boolean isAvatar, String callback, boolean selectable) {
        // 2 头像；3 其他图片
        final int requestCode;
        if (isAvatar) {
            requestCode = 2;
        } else {
            requestCode = 3;
        }

        File file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        final Uri imageUri = ImageUtil.getUri(context, file);
        activity.setImageUri(imageUri);
        activity.setChooseImgJsFnName(callback);

        // The capture intent is built once and shared by both branches. EXTRA_OUTPUT makes the
        // camera app write the full-size photo to imageUri instead of returning only a small
        // bitmap.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 传递uri

        // With selectable set, a dialog offers the gallery (neutral button) or the camera
        // (positive button); without it, the camera opens directly.
        if (selectable) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("请选择图片源").setCancelable(true)
                    .setNeutralButton("相册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A gallery pick returns the chosen image as the result Intent's data,
                            // not in imageUri, yet it uses the same request code as the camera.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(pickIntent, requestCode);
                        }
                    })
                    .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // resolveActivity returns null when no app can take a photo. In that
                            // case nothing starts and the page's callback never fires.
                            if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
                                activity.startActivityForResult(captureIntent, requestCode);
                            }
                        }
                    }).create().show();
        } else {
            if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
                activity.startActivityForResult(captureIntent, requestCode);
            }
        }
    }

    /**
     * Compresses the image at the activity's stored imageUri with quality argument 100 and returns
     * it as Base64, or null after an IOException. Base64.DEFAULT breaks the output into lines of
     * 76 characters.
     */
    @JavascriptInterface
    public String getZpBase64() {
        try {
            byte[] compressedBytes = ImageUtil.getCompressedBytesFromUri(context, activity.getImageUri(), 100);
            // Base64
            return new String(Base64.encode(compressedBytes, Base64.DEFAULT));

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes the file using the size arguments 1280 and 960, turns the bitmap into bytes, and
     * returns them as Base64 text.
     */
    @JavascriptInterface
    public String getSfzBase64(String sfzFilePath) {
        // 读取文件, 1280 x 960
        Bitmap bm = ImageUtil.readImageFile(sfzFilePath, 1280, 960);
        // Base64
        String sfzBase64 = new String(Base64.encode(ImageUtil.bitmapToBytes(bm), Base64.DEFAULT));
        // recycle() frees the bitmap's pixel memory. It must come after bitmapToBytes, which still
        // needs the pixels.
        bm.recycle();
        return sfzBase64;
    }


    /**
     * Goes through readPageFile, so only files under shared storage or the internal cache are
     * returned; any other path, or a null path, yields null.
     */
    @JavascriptInterface
    public String getReadCardBase64(String nfcPath) {
        byte[] bytes = readPageFile(nfcPath);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * @param imgFileName 文件名
     */
    @JavascriptInterface
    public String getUploadImgBase64(String imgFileName) {
        return getUploadFileToBase64(imgFileName);
    }

    /**
     * The name is percent-decoded first, so "%2F" becomes "/" and subfolders of the external cache
     * can be reached. isInsideDir then checks the decoded result: for example, "..%2Fx" decodes to
     * "../x", lands outside the cache and returns null.
     */
    @JavascriptInterface
    public String getUploadFileToBase64(String fileName) {
        File file = new File(context.getExternalCacheDir(), Uri.decode(fileName));
        Log.d("sst_mark", "getUploadFileToBase64 : " + fileName + " file = " + file);
        if (!isInsideDir(context.getExternalCacheDir(), file)) {
            return null;
        }
        return Base64.encodeToString(FileUtil.getBytes(file), Base64.DEFAULT);
    }

    /**
     * 传递file Uri, 读取文件base64
     */
    @JavascriptInterface
    public String getUriBase64(String uriPath) {
        // Decoding happens before readPageFile looks for the scheme, so an encoded "file%3A%2F%2F"
        // prefix is recognised too. An empty file returns null here, whereas getReadCardBase64
        // returns "" for the same file.
        String decode = Uri.decode(uriPath);
        byte[] bytes = readPageFile(decode);
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 删除文件
     */
    @JavascriptInterface
    public void removeFile(String fileName) {

        // The name is not percent-decoded here, unlike in getUploadFileToBase64, so a name with
        // escapes can refer to different files in the two methods. A missing file, a path outside
        // the external cache or a failed delete all return without telling the page.
        File file = new File(context.getExternalCacheDir(), fileName);
        Log.d("sst_mark", "getUploadFileToBase64 : " + fileName + " file = " + file);
        if (!isInsideDir(context.getExternalCacheDir(), file)) {
            return;
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads a path or file:// address that the app hands to the page: shared storage or the app's
     * cache. The app's other files stay private, so null is returned for them.
     */
    private byte[] readPageFile(String pathOrFileUri) {
        String path = pathOrFileUri != null && pathOrFileUri.startsWith("file://") ? Uri.parse(pathOrFileUri).getPath() : pathOrFileUri;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A file passes if it canonicalises under either shared external storage or getCacheDir(),
        // which is the internal cache, not the external cache used by the upload methods.
        if (!isInsideDir(Environment.getExternalStorageDirectory(), file) && !isInsideDir(context.getCacheDir(), file)) {
            return null;
        }
        return FileUtil.getBytes(file);
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks, so "/cache/../files/x" is judged
     * by where it really lands. The trailing separator stops "/cache2/x" from matching base
     * "/cache/", and the directory itself also fails. A null dir or an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        if (dir == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public String getImei() {
        return DeviceInfoUtil.getDeviceId(context);
    }

    /**
     * JavaScript interface calls arrive on a WebView background thread, so this download runs
     * synchronously off the UI thread. The image is saved to the internal cache, and only the
     * viewer launch is posted to the UI thread.
     */
    @JavascriptInterface
    public void showImage(String url) {
        try {
            // The page's path is appended directly after the host, so it needs its own leading
            // slash; for example, "/img/1.png" yields prefix + host + "/img/1.png".
            URL myFileUrl = new URL(SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            try {
                conn.setDoInput(true);
                // HttpURLConnection does not carry the WebView's cookies, so the session id is set
                // by hand under both the JSESSIONID and sid names.
                conn.setRequestProperty("Cookie", "JSESSIONID=" + CookieUtil.getSid() + "; sid=" + CookieUtil.getSid());
                conn.setRequestMethod("GET");
                int code = conn.getResponseCode();
                // Any status other than 200 ends silently, and the page gets no feedback.
                if (code == 200) {
                    InputStream is = conn.getInputStream();
                    final File file = new File(context.getCacheDir(), "temp" + System.currentTimeMillis() + ".png");
                    FileOutputStream fos = null;
                    try {
                        file.createNewFile();
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                    }
                    // ImageUtil.getUri turns the cache file into the URI handed to the external
                    // viewer; startActivity runs on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(ImageUtil.getUri(context, file), "image/*");
                            context.startActivity(intent);
                        }
                    });
                }
            } finally {
                // disconnect runs whether or not the download succeeded.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Connection and streaming IOExceptions are only printed; the page is not told.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getQrValue() {
        return activity.getQrValue();
    }

    /**
     * Returns an error string instead of null when no location is known, so the page must check
     * for the "error:" prefix before parsing JSON. Coordinates go out as strings: gpsx is the
     * longitude and gpsy the latitude, so a longitude of 116.4 gives gpsx "116.4".
     */
    @JavascriptInterface
    public String getGpsLocation() {
        if (jcApplication.getCurLocation() == null) {
            return "error: curLocation is null";
        }

        // GPSX、GPSY、Wzhqsj、IMEI
        JSONObject jsonObject = new JSONObject();
        Location curLocation = jcApplication.getCurLocation();
        try {
            jsonObject.put("gpsx", Double.toString(curLocation.getGeoPoint().getLongitude()));
            jsonObject.put("gpsy", Double.toString(curLocation.getGeoPoint().getLatitude()));
            jsonObject.put("wzhqsj", curLocation.getLocateTime());
            jsonObject.put("imei", getImei());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 打电话
     * @param tel tel
     */
    @JavascriptInterface
    public void callPhone(String tel) {
        // ACTION_DIAL only opens the dialer with the number filled in; it needs no call
        // permission, and the user must press call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + tel));
        context.startActivity(intent);
    }

    /**
     * 发短信
     *
     * @param tel     tel
     * @param smsBody smsBody
     */
    @JavascriptInterface
    public void sendMessage(String tel, String smsBody) {
        // ACTION_SENDTO with "smsto:" opens a messaging app with the recipient and the sms_body
        // text prefilled; nothing is sent without the user.
        Uri uri = Uri.parse("smsto:" + tel);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", smsBody);
        context.startActivity(it);
    }

    /**
     * Seeds the dialog from defaultDate parsed with the page's pattern. It falls back to today
     * when defaultDate is null, empty or the JavaScript text "undefined". It answers through
     * jsFnName with "yyyy-MM-dd", or with "" when the user taps clear.
     */
    @JavascriptInterface
    public void showDatePicker(final String jsFnName, String defaultDate, String format) {
        Calendar defaultCalendar;
        if (defaultDate == null || defaultDate.isEmpty() || defaultDate.equals("undefined")) {
            defaultCalendar = Calendar.getInstance();
        } else {
            try {
                // Only ParseException is caught, so a null or malformed pattern escapes as
                // NullPointerException or IllegalArgumentException.
                Date date = new SimpleDateFormat(format).parse(defaultDate);
                defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure the user sees a toast, no dialog opens, and the page's
                // callback is never called.
                Toast.makeText(context, "默认日期解析失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Calendar months are 0-based, matching DatePickerDialog. The listener is null, so the
        // picker reports nothing by itself and the buttons below do all the reporting.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DAY_OF_MONTH));
        // Replacing BUTTON_POSITIVE takes over the default OK button; the date is read from the
        // picker widget at the moment of the click.
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        final int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        Calendar calendar = Calendar.getInstance();
                        // The 0-based month is formatted back as 1-based: picker month 0 and day 5
                        // produce "-01-05" in the result.
                        calendar.set(year, month, day);
                        final String date = (String) DateFormat.format("yyyy-MM-dd", calendar);
                        // Dialog clicks already run on the UI thread, so runOnUiThread runs the
                        // Runnable at once; WebView.loadUrl must be called on that thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // jsFnName is inserted verbatim into the script, so it must be a
                                // callable expression; for example, "onDate" yields
                                // javascript:onDate('YYYY-MM-DD').
                                webView.loadUrl("javascript:" + jsFnName + "('" + date + "')");
                            }
                        });
                    }
                }
        );
        // Clear sends an empty string so the page can blank its field. Dismissing with back or an
        // outside touch sends nothing at all.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsFnName + "('')");
                    }
                });
            }
        });
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
    }

    /**
     * Chains two dialogs. The date dialog's next button writes the date into a shared Calendar and
     * opens the time dialog. The time dialog's onTimeSet adds the hour and minute and answers with
     * "yyyy-MM-dd HH:mm:ss".
     */
    @JavascriptInterface
    public void showDateTimePicker(final String jsFnName, String defaultDate, String format) {
        Calendar defaultCalendar;
        if (defaultDate == null || defaultDate.isEmpty() || defaultDate.equals("undefined")) {
            defaultCalendar = Calendar.getInstance();
        } else {
            try {
                Date date = new SimpleDateFormat(format).parse(defaultDate);
                defaultCalendar = Calendar.getInstance();
                defaultCalendar.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(context, "默认日期解析失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Shared by both dialogs. It starts at the current time and its seconds are never reset,
        // so if they were 37 at creation, the result ends in ":37".
        final Calendar calendar = Calendar.getInstance();
        // The time dialog is seeded only with the default's hour and minute, in 24-hour mode; the
        // date part comes from the date dialog.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                final String dateTime = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsFnName + "('" + dateTime + "')");
                    }
                });
            }
        }, defaultCalendar.get(Calendar.HOUR_OF_DAY), defaultCalendar.get(Calendar.MINUTE), true) {
            @Override
            protected void onStop() {
                // 不调用 super.onStop()
            }
        };


        // Built after the time dialog because its next handler captures timePickerDialog as a
        // final local variable.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(context, null, defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // Only the date fields change here; the hour and minute keep the
                        // creation-time values until onTimeSet overwrites them.
                        calendar.set(year, month, day);
                        timePickerDialog.show();
                    }
                }
        );
        // Clear answers with "" from the date dialog. Once next is pressed, cancelling the time
        // dialog sends nothing.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + jsFnName + "('')");
                    }
                });
            }
        });
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.show();
    }

    /**
     * Stores the callback on the activity and launches the system video recorder with request code
     * 4. viewRecord and getRecorderBase64 read the recording's URI back from the activity.
     */
    @JavascriptInterface
    public void callRecorder(String jsFnName) {
        activity.setRecorderJsFnName(jsFnName);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 录制视频的质量 0
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // 0
        activity.startActivityForResult(intent, 4);
    }

    @JavascriptInterface
    public void viewRecord() {
        // Does nothing until a recording URI exists; the viewer is always told the type is
        // video/mp4.
        if (activity.getRecorderUri() != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(activity.getRecorderUri(), "video/mp4");
            context.startActivity(intent);
        }
    }

    /**
     * 获取录像文件信息 JsonObject String
     * <pre>
     * _data：文件路径
     * mime_type：文件的 MIME 类型
     * _display_name：文件名称
     * thumbnailBase64：缩略图的Base64
     * videoBase64：视频的Base64
     * </pre>
     *
     * @return info
     */
    @SuppressWarnings("deprecation")
    @JavascriptInterface
    public String getRecorderBase64() {
        // Returns null when there is no URI, no cursor or no row; only the first row is read. The
        // path, type and name keys come from cursor.getColumnName, so they are the MediaStore
        // column names themselves.
        if (activity.getRecorderUri() == null) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String info = null;
        Cursor cursor = contentResolver.query(activity.getRecorderUri(), null, null, null, null);
        try {
        if (cursor != null && cursor.moveToNext()) {
            // getColumnIndex returns -1 for a column the provider lacks, so the reads below rely
            // on a MediaStore video row.
            int mediaId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
            // MICRO_KIND asks MediaStore for its smallest thumbnail size.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), cursor.getLong(mediaId), MediaStore.Video.Thumbnails.MICRO_KIND, null);
            String thumbnailBase64 = new String(Base64.encode(ImageUtil.bitmapToBytes(bitmap), Base64.DEFAULT));
            // The whole video is read into memory before encoding. Base64 adds about a third plus
            // line breaks, so a 3 MB video gives roughly 4 MB of text.
            String videoBase64 = new String(Base64.encode(FileUtil.readFile(cursor.getString(dataIndex)), Base64.DEFAULT));
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(cursor.getColumnName(dataIndex), cursor.getString(dataIndex));
                jsonObject.put(cursor.getColumnName(mimeTypeIndex), cursor.getString(mimeTypeIndex));
                jsonObject.put(cursor.getColumnName(displayNameIndex), cursor.getString(displayNameIndex));
                jsonObject.put("thumbnailBase64", thumbnailBase64);
                jsonObject.put("videoBase64", videoBase64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info = jsonObject.toString();
        }
        } finally {
            // The cursor is closed on every path, including when an exception escapes from the
            // block above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    @JavascriptInterface
    public void clearWebviewCache() {
        // CookieSyncManager must be created before getInstance() is used; sync() pushes the
        // removal to storage. The CookieManager is shared app-wide, so every WebView in the app
        // loses its cookies.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // 清除缓存，包括磁盘文件
        webView.clearCache(true);
    }

    /**
     * 原生表单缓存
     */
    @JavascriptInterface
    public String keys() {
        // Returns the ids as a JSON array string, or null rather than "[]" when the table is
        // empty.
        List<String> keys = new ArrayList<>();
        Cursor cursor = jcApplication.getDaoSession().getDatabase().rawQuery("select id from native_form_cache", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            keys.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        String ls = null;
        if (!keys.isEmpty()) {
            JSONArray jsonArray = new JSONArray(keys);
            ls = jsonArray.toString();
        }

        return ls;
    }

    @JavascriptInterface
    public String getItem(String key) {
        // Returns {id, content, timestamp} as JSON, or null when the key is absent. The stored
        // bytes are turned back into text with the platform's default charset (UTF-8 on Android),
        // the same charset setItem uses with getBytes().
        NativeFormCache entity = jcApplication.getDaoSession().getNativeFormCacheDao().load(key);
        if (entity == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", entity.getId());
            jsonObject.put("content", new String(entity.getContent()));
            jsonObject.put("timestamp", entity.getTimestamp());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @JavascriptInterface
    public void setItem(String key, String content) {
        // Upserts by key: an existing row gets new content and a fresh timestamp, and a missing
        // row is inserted. A null content throws NullPointerException at getBytes().
        NativeFormCache existEntity = jcApplication.getDaoSession().getNativeFormCacheDao().load(key);
        if (existEntity != null) {
            existEntity.setContent(content.getBytes());
            existEntity.setTimestamp(Services.getDqsj());
            jcApplication.getDaoSession().getNativeFormCacheDao().update(existEntity);
        } else {
            NativeFormCache entity = new NativeFormCache(key, content.getBytes(), Services.getDqsj());
            jcApplication.getDaoSession().getNativeFormCacheDao().insert(entity);
        }
    }

    @JavascriptInterface
    public void removeItem(String key) {
        jcApplication.getDaoSession().getNativeFormCacheDao().deleteByKey(key);
    }

    @JavascriptInterface
    public void clear() {
        jcApplication.getDaoSession().getNativeFormCacheDao().deleteAll();
    }

    @JavascriptInterface
    public String length() {
        // Returned as a decimal string rather than a number, so three rows give "3".
        return Long.toString(jcApplication.getDaoSession().getNativeFormCacheDao().count());
    }

    @JavascriptInterface
    public void downloadAttachments(String url, String fileName) {
        activity.getDownloadService().download(url, fileName);
    }

    @JavascriptInterface
    public String parseQRCode(String qrCode) {
        // Relies on the parser loaded in the constructor from the qr_code_parser resource.
        return qrCodeParser.parse(qrCode);
    }

    @JavascriptInterface
    public boolean gotoNewWebview(String url) {
        // Casts context again instead of using activity; both point to the same object.
        return ((JcBaseWebviewActivity)context).startSimpleWebviewActivity(url);
    }

    @JavascriptInterface
    public boolean closeNewWebview() {
        return ((JcBaseWebviewActivity)context).closeSimpleWebviewActivity();
    }

    @JavascriptInterface
    public void showUserInfo(final String welcome, final String yhmc, final String sfzh, final String lxdh, String qx) {
        // Sets the action bar's custom title to the welcome text and makes tapping it show the
        // three user values in a dialog under fixed labels. It returns early when there is no
        // action bar or no custom view.
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        // The custom view is cast to TextSwitcher, so any other view type installed there throws
        // ClassCastException.
        final TextSwitcher tsTitle = (TextSwitcher) actionBar.getCustomView();
        if (tsTitle == null) {
            return;
        }

        String[] qxArr = qx.split("\\|");
        for (String s : qxArr) {
            String[] qxKeyValue = s.split(":");
            if (qxKeyValue[0].equals("com.telvanex.Pz.struts.action.Pzt_dz_jzwAction") || qxKeyValue[0].equals("*")) {
                if (!qxKeyValue[1].equals("Add") && !qxKeyValue[1].equals("*")) {
                    continue;
                }
            }

        }

        // The UI changes are posted to the UI thread because JavaScript interface calls arrive on
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tsTitle.setText(welcome);
                tsTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = "姓名：" + yhmc + "\n身份证号：" + sfzh + "\n联系电话：" + lxdh;
                        new AlertDialog.Builder(context)
                                .setTitle("用户信息")
                                .setMessage(message)
                                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create().show();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void exit() {
        // Double-press guard. If the warning was shown at 10.0 s, a call at 11.5 s is 1500 ms
        // later (not over 2000), so it logs out. A call at 12.5 s is 2500 ms later, so it warns
        // again and resets the time. exitTime is not updated on logout, so another quick call
        // posts a second LogoutEvent.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(context.getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // 注销登录
            EventBus.getDefault().post(new LogoutEvent());
        }
    }

    /**
     * Same capture-or-pick flow as getPortrait, but both sources use request code 9901. Whether
     * the gallery is offered comes from the user's "onlyCamera" setting instead of a parameter.
     */
    @JavascriptInterface
    public void chooseImg(String callbackFnName) {
        File file = new File(context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        final Uri imageUri = ImageUtil.getUri(context, file);
        activity.setImageUri(imageUri);
        activity.setChooseImgJsFnName(callbackFnName);

        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 传递uri

        boolean onlyCamera = false;
        // Without user info or the key, onlyCamera stays false and the chooser appears. The stored
        // value is cast to Boolean, so a non-Boolean value throws ClassCastException and null
        // throws NullPointerException on unboxing.
        if (SecurityUtil.getUserInfo() != null && SecurityUtil.getUserInfo().getSettings().containsKey("onlyCamera")) {
            onlyCamera = (Boolean) SecurityUtil.getUserInfo().getSettings().get("onlyCamera");
        }

        if (onlyCamera) {
            if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
                activity.startActivityForResult(captureIntent, 9901);
            }
        } else {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("请选择图片源").setCancelable(true)
                    .setNeutralButton("相册", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(pickIntent, 9901);
                        }
                    })
                    .setPositiveButton("拍照", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
                                activity.startActivityForResult(captureIntent, 9901);
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * 保存日志
     */
    @JavascriptInterface
    public void saveZjydLogs(String appKey, String module, int operator, int result, String paramsJsonString) {
        // Any exception from the log helper is shown as a toast and does not reach the JavaScript
        // caller.
        try {
            BusinessLogUtils.saveLog(context, appKey, module, operator, result, paramsJsonString);
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @JavascriptInterface
    public void startErrorLogActivity() {
        // Started from the context, which is the hosting activity, so no NEW_TASK flag is needed.
        context.startActivity(new Intent(context, ErrorLogActivity.class));
    }

    @JavascriptInterface
    public void downloadApk(final String url, final String version) {
        // The file name is the app's root name plus the version: root "app" and version "2.1" give
        // "app2.1.apk" in the external cache. A file that already exists is installed directly;
        // otherwise UpdateTask runs with the url and the version as its two parameters.
        File apk = new File(jcApplication.getExternalCacheDir(), jcApplication.getRootName() + version + ".apk");
        if (apk.exists()) {
            FileUtil.startInstallApk(context, apk);
        } else {
            String[] params = {url, version};
            new UpdateTask(context, jcApplication).execute(params);
        }
    }
}
