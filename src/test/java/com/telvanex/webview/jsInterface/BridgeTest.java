package com.telvanex.webview.jsInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telvanex.webview.ErrorLogActivity;
import com.telvanex.webview.FakeMediaStore;
import com.telvanex.webview.JcApplication;
import com.telvanex.webview.MainApp;
import com.telvanex.webview.R;
import com.telvanex.webview.STPstoreActivity;
import com.telvanex.webview.STPstoreSimpleWebviewActivity;
import com.telvanex.webview.WritePadA;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.vo.GeoPoint;
import com.telvanex.webview.vo.Location;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The page's native bridge, each from the bridge as STPstoreActivity registers it to what the page gets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {
    private MainApp run;
    private JcApplication app;
    private STPstoreActivity activity;
    private WebView webView;
    private STJavascriptInterface bridge;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        run = new MainApp();
        app = MainApp.app();
        MainApp.grantAll();
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        activity = run.launch().get();
        webView = activity.findViewById(R.id.wv);
        bridge = (STJavascriptInterface) shadowOf(webView).getJavascriptInterface("androidCamera");
        SecurityUtil.getUserInfo().getSettings().remove("onlyCamera");
    }

    @After
    public void tearDown() {
        run.close();
    }

    private String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private IntentForResult next() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void reply(IntentForResult req, Intent data) {
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    static File image(File file, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Bitmap decode64(String s) {
        byte[] b = Base64.decode(s, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /** A camera app answers IMAGE_CAPTURE; the picture it takes is written to EXTRA_OUTPUT. */
    private void cameraApp() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.camera";
        ri.activityInfo.name = "com.android.camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
    }

    private static File shoot(IntentForResult req, int w, int h, int color) throws IOException {
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return image(new File(out.getPath()), w, h, color);
    }

    private void click(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (d.getButton(which) != null && button.contentEquals(d.getButton(which).getText())) {
                d.getButton(which).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + button);
    }

    private void install(String pkg) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(pi);
    }

    @Test
    public void qrScanReachesThePage() throws Exception {
        // the scanner's camera frame: a QR code holding the text
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("JZW:330302-0001", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir("zxing"), "frame.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge.getQRCode("onQr");
        IntentForResult req = next();
        assertEquals(1, req.requestCode);
        assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, req.intent).setup().get();
        reply(req, shadowOf(scanner).getResultIntent());
        assertEquals("javascript:onQr()", loaded());
        assertEquals("JZW:330302-0001", bridge.getQrValue());
        assertEquals("", activity.getString(R.string.qr_code_parser));
    }

    @Test
    public void portraitIsCroppedAndCompressed() throws Exception {
        cameraApp();
        bridge.getPortrait(true, "onPortrait");
        click("拍照");
        IntentForResult capture = next();
        assertEquals(2, capture.requestCode);
        shoot(capture, 1000, 1400, Color.BLUE);
        reply(capture, new Intent());
        IntentForResult crop = next();
        assertEquals(5, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(5, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(7, crop.intent.getIntExtra("aspectY", 0));
        Uri cropped = crop.intent.getParcelableExtra("output");
        image(new File(cropped.getPath()), 500, 700, Color.BLUE);
        reply(crop, new Intent());
        assertEquals("javascript:onPortrait()", loaded());
        String zp = bridge.getZpBase64();
        assertTrue(Base64.decode(zp, Base64.DEFAULT).length <= 100 * 1024);
        Bitmap b = decode64(zp);
        assertEquals(500, b.getWidth());
        assertEquals(700, b.getHeight());

        // album, no crop: the picked picture is what getZpBase64 gives
        bridge.getPortrait(false, "onPic");
        click("相册");
        IntentForResult pick = next();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(3, pick.requestCode);
        File picked = image(new File(activity.getFilesDir(), "p.jpg"), 64, 48, Color.GREEN);
        reply(pick, new Intent().setData(media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picked, "image/jpeg", null)));
        assertEquals("javascript:onPic()", loaded());
        assertEquals(64, decode64(bridge.getZpBase64()).getWidth());
    }

    private static int topRedRow(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (Color.red(p) > 180 && Color.green(p) < 90 && Color.blue(p) < 90) return y;
        }
        return -1;
    }

    @Test
    public void chosenImageIsWatermarkedAndOnlyCameraSkipsTheDialog() throws Exception {
        SecurityUtil.getUserInfo().setJh("012345");
        bridge.chooseImg("onImg");
        click("相册");
        IntentForResult pick = next();
        assertEquals(9901, pick.requestCode);
        File src = image(new File(activity.getFilesDir(), "white.jpg"), 480, 360, Color.WHITE);
        reply(pick, new Intent().setData(media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, src, "image/jpeg", null)));
        String url = loaded();
        assertTrue(url, url.startsWith("javascript:onImg('") && url.contains("userselected"));
        Bitmap marked = BitmapFactory.decodeFile(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\'')));
        assertEquals(480, marked.getWidth());
        int twoLines = topRedRow(marked);
        assertTrue("no watermark", twoLines > 0);

        // the place adds a third line; onlyCamera goes straight to the camera
        app.setCurLocation(location());
        SecurityUtil.getUserInfo().getSettings().put("onlyCamera", true);
        cameraApp();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        bridge.chooseImg("onImg");
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        IntentForResult capture = next();
        assertEquals(9901, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shoot(capture, 480, 360, Color.WHITE);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        url = loaded();
        int threeLines = topRedRow(BitmapFactory.decodeFile(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\''))));
        assertTrue(threeLines + " vs " + twoLines, threeLines < twoLines - 5);
    }

    private static Location location() {
        Location l = new Location();
        l.setGeoPoint(new GeoPoint(120.65, 28.01));
        l.setLocateTime("20240315083000");
        return l;
    }

    @Test
    public void filesToBase64AndRemove() throws Exception {
        File sfz = image(new File(activity.getFilesDir(), "sfz.jpg"), 2560, 1920, Color.GRAY);
        Bitmap scaled = decode64(bridge.getSfzBase64(sfz.getPath()));
        assertEquals(1280, scaled.getWidth());
        assertEquals(960, scaled.getHeight());

        File card = new File(activity.getCacheDir(), "card.bin");
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, Base64.decode(bridge.getReadCardBase64(card.getPath()), Base64.DEFAULT));
        // the app's own files stay private to the page
        File own = new File(activity.getFilesDir(), "card.bin");
        Files.write(own.toPath(), new byte[]{1, 2, 3});
        assertNull(bridge.getReadCardBase64(own.getPath()));
        assertNull(bridge.getUriBase64(Uri.fromFile(own).toString()));

        File upload = new File(activity.getExternalCacheDir(), "a b.txt");
        Files.write(upload.toPath(), "附件".getBytes(StandardCharsets.UTF_8));
        assertEquals("附件", new String(Base64.decode(bridge.getUploadFileToBase64("a%20b.txt"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(bridge.getUploadFileToBase64("a b.txt"), bridge.getUploadImgBase64("a%20b.txt"));
        assertEquals("附件", new String(Base64.decode(bridge.getUriBase64(Uri.fromFile(upload).toString()), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertNull(bridge.getUriBase64("file:///nowhere/x.txt"));

        bridge.removeFile("a b.txt");
        assertFalse(upload.exists());
    }

    @Test
    public void imageDeviceIdPlacePhoneAndSms() throws Exception {
        // a picture behind the session: log in first, as the page would be
        MainApp.browse(webView);
        File png = image(new File(activity.getFilesDir(), "x.png"), 20, 10, Color.RED);
        run.server.files.put("/telvanex/photo/7.png", Files.readAllBytes(png.toPath()));
        bridge.showImage("/telvanex/photo/7.png");
        assertEquals(MainApp.SFZH, run.server.hits("/telvanex/photo/7.png").get(0).user);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", bridge.getImei());
        assertEquals("error: curLocation is null", bridge.getGpsLocation());
        app.setCurLocation(location());
        JSONObject gps = new JSONObject(bridge.getGpsLocation());
        assertEquals("120.65", gps.getString("gpsx"));
        assertEquals("28.01", gps.getString("gpsy"));
        assertEquals("20240315083000", gps.getString("wzhqsj"));
        assertEquals("861234567890123", gps.getString("imei"));

        bridge.callPhone("110");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://110", dial.getDataString());
        bridge.sendMessage("10086", "查询");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("查询", sms.getStringExtra("sms_body"));
    }

    private void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void dateAndDateTimePickers() {
        bridge.showDatePicker("onDate", "2024-03-15", "yyyy-MM-dd");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2024, d.getDatePicker().getYear());
        assertEquals(2, d.getDatePicker().getMonth());
        assertEquals(15, d.getDatePicker().getDayOfMonth());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("javascript:onDate('2024-03-15')", loaded());
        bridge.showDatePicker("onDate", "undefined", "yyyy-MM-dd");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:onDate('')", loaded());
        bridge.showDatePicker("onDate", "15/03/2024", "yyyy-MM-dd");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("默认日期解析失败"));

        bridge.showDateTimePicker("onTime", "2024/03/15 08:30", "yyyy/MM/dd HH:mm");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(loaded(), loaded().matches("javascript:onTime\\('2024-03-15 08:30:\\d\\d'\\)"));
        bridge.showDateTimePicker("onTime", "", "yyyy/MM/dd HH:mm");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("javascript:onTime('')", loaded());
    }

    @Test
    public void videoRecordViewAndBase64() throws Exception {
        bridge.callRecorder("onVideo");
        IntentForResult rec = next();
        assertEquals(4, rec.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.intent.getAction());
        File video = new File(activity.getFilesDir(), "v.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        File thumb = image(new File(activity.getFilesDir(), "v.jpg"), 96, 96, Color.DKGRAY);
        Uri uri = media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", thumb);
        reply(rec, new Intent().setData(uri));
        assertEquals("javascript:onVideo('" + video.getPath() + "')", loaded());

        bridge.viewRecord();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(uri, view.getData());
        assertEquals("video/mp4", view.getType());

        JSONObject info = new JSONObject(bridge.getRecorderBase64());
        assertEquals(video.getPath(), info.getString("_data"));
        assertEquals("video/mp4", info.getString("mime_type"));
        assertEquals("v.mp4", info.getString("_display_name"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Base64.decode(info.getString("videoBase64"), Base64.DEFAULT));
        assertNotNull(decode64(info.getString("thumbnailBase64")));
    }

    @Test
    public void nativeFormStore() throws Exception {
        assertNull(bridge.keys());
        assertEquals("0", bridge.length());
        bridge.setItem("form1", "{\"a\":1}");
        bridge.setItem("offline_2", "b");
        bridge.setItem("form1", "{\"a\":2}");
        assertEquals("2", bridge.length());
        JSONArray keys = new JSONArray(bridge.keys());
        assertEquals(2, keys.length());
        assertTrue(keys.toString().contains("form1") && keys.toString().contains("offline_2"));
        JSONObject item = new JSONObject(bridge.getItem("form1"));
        assertEquals("form1", item.getString("id"));
        assertEquals("{\"a\":2}", item.getString("content"));
        assertEquals(14, item.getString("timestamp").length());
        assertNull(bridge.getItem("none"));
        bridge.removeItem("form1");
        assertEquals("1", bridge.length());
        assertNull(bridge.getItem("form1"));
        bridge.clear();
        assertEquals("0", bridge.length());
        assertNull(bridge.keys());
    }

    @Test
    public void cacheDownloadsUserInfoExitLogsAndErrorScreen() throws Exception {
        String base = "http://" + run.server.host();
        CookieManager.getInstance().setCookie(base, "sid=abc");
        bridge.clearWebviewCache();
        assertNull(CookieManager.getInstance().getCookie(base));
        assertTrue(shadowOf(webView).wasClearCacheCalled() && shadowOf(webView).didClearCacheIncludeDiskFiles());

        CookieManager.getInstance().setCookie(base + "/files/a.pdf", "sid=s1");
        bridge.downloadAttachments(base + "/files/a.pdf", "a.pdf");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        assertEquals(Uri.parse(base + "/files/a.pdf"), shadowOf(r).getUri());
        assertEquals("a.pdf", shadowOf(r).getTitle().toString());
        assertTrue(shadowOf(r).getRequestHeaders().toString().contains("sid=s1"));

        // apk cached: installs at once; else the update task downloads it from the server, then installs
        File cached = new File(app.getExternalCacheDir(), app.getRootName() + "2.0.apk");
        Files.write(cached.toPath(), new byte[]{'P', 'K'});
        bridge.downloadApk(base + "/apk/x.apk", "2.0");
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(cached.getPath(), install.getData().getPath());
        byte[] apk = new byte[5000];
        apk[0] = 'P';
        run.server.files.put("/apk/telvanex3.apk", apk);
        bridge.downloadApk(base + "/apk/telvanex3.apk", "3.0");
        MainApp.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        bridge.showUserInfo("欢迎您，张三", "张三", MainApp.SFZH, "13800000000", "a:Add|*:*");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextSwitcher title = (TextSwitcher) activity.getSupportActionBar().getCustomView();
        assertEquals("欢迎您，张三", ((TextView) title.getCurrentView()).getText().toString());
        title.performClick();
        assertEquals("姓名：张三\n身份证号：" + MainApp.SFZH + "\n联系电话：13800000000",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        bridge.saveZjydLogs("zjyd", "rycx", 1, 0, "{\"sfzh\":\"1\"}");
        String log = new String(Files.readAllBytes(new File(activity.getFilesDir(), "business_log.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("\"module\":\"rycx\"") && log.contains("\"appKey\":\"zjyd\""));

        bridge.startErrorLogActivity();
        assertEquals(ErrorLogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        bridge.exit();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(run.server.hits("/logout").isEmpty());
        bridge.exit();
        MainApp.await(() -> !run.server.hits("/logout").isEmpty());
        assertEquals("telvanex", run.server.hits("/logout").get(0).params.get("app"));
    }

    private static void stroke(View v, float... xy) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], xy[2 * i], xy[2 * i + 1], 0));
    }

    private WritePadA pad(Intent intent) {
        WritePadA pad = Robolectric.buildActivity(WritePadA.class, new Intent(intent)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return pad;
    }

    private static int darkPixels(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, y)) < 100) n++;
        return n;
    }

    @Test
    public void signature() throws Exception {
        bridge.triggerSignname("onSign");
        IntentForResult req = next();
        assertEquals(9991, req.requestCode);
        assertEquals(WritePadA.class.getName(), req.intent.getComponent().getClassName());

        WritePadA pad = pad(req.intent);
        View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
        stroke(paint, 10, 10, 120, 80, 200, 150);
        pad.findViewById(R.id.tablet_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        reply(req, shadowOf(pad).getResultIntent());
        assertEquals("javascript:onSign()", loaded());
        assertTrue(darkPixels(decode64(bridge.getSignBase64())) > 20);

        // clear wipes the strokes; cancel returns nothing
        pad = pad(req.intent);
        stroke(((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0), 10, 10, 120, 80, 200, 150);
        pad.findViewById(R.id.tablet_clear).performClick();
        pad.findViewById(R.id.tablet_ok).performClick();
        Uri cleared = shadowOf(pad).getResultIntent().getData();
        assertEquals(0, darkPixels(BitmapFactory.decodeFile(media.file(cleared).getPath())));
        pad = pad(req.intent);
        pad.findViewById(R.id.tablet_cancel).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
    }

    @Test
    public void partnerApps() {
        bridge.startSsyActivity("http://x/y");
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        bridge.startZhcxActivity(MainApp.SFZH);
        assertEquals("整合查询应用未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.telvanex.ssyWebView");
        install("com.zhili.aq");
        SecurityUtil.getUserInfo().setJh("012345");
        bridge.startSsyActivity("http://x/y");
        Intent ssy = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.telvanex.ssyWebView", "com.telvanex.ssyWebView.MainActivity"), ssy.getComponent());
        assertEquals("http://x/y", ssy.getStringExtra("targetUrl"));
        assertEquals(MainApp.SFZH, ssy.getStringExtra("SFZH"));
        bridge.startZhcxActivity("33030219800101123X");
        Intent zhcx = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zhili.aq.ChechaActivity", zhcx.getComponent().getClassName());
        assertEquals("33030219800101123X", zhcx.getStringExtra("peopleid"));
        assertEquals("012345", zhcx.getStringExtra("sPoliceCode"));

        bridge.startObmenixPersonCheck(MainApp.SFZH);
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals("obmenix.trans.data", person.getAction());
        assertEquals("cn.com.obmenix.pp.ryhc", person.getPackage());
        assertArrayEquals(new String[]{MainApp.SFZH}, person.getStringArrayExtra("query_args"));
        bridge.startObmenixCarCheck("浙C12345", "02");
        Intent car = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.com.obmenix.pp.clhc", car.getPackage());
        assertArrayEquals(new String[]{"浙C12345", "02"}, car.getStringArrayExtra("query_args"));
    }
}
