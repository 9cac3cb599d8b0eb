package com.telvanex.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luminous.pick.CustomGalleryActivity;
import com.telvanex.webview.jsInterface.STJavascriptInterface;
import com.telvanex.webview.util.SecurityUtil;
import com.telvanex.webview.util.webview.JcJavascriptHistory;
import com.telvanex.zk.sx.aidlservice.IThirdpartLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** File inputs, camera screens, page plumbing, error logs and the sub web view's LGT calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageScreensTest {
    /** The camera's shot comes from the bytes the run gives (ShadowCamera delivers an empty picture). */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        public static byte[] frame;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(frame, null);
        }
    }

    private MainApp run;
    private JcApplication app;
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        run = new MainApp();
        app = MainApp.app();
        MainApp.grantAll();
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        SecurityUtil.getUserInfo().getSettings().remove("onlyCamera");
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static File write(File f, byte[] b) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    private static WebChromeClient.FileChooserParams accept(final String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private static void click(String button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            if (d.getButton(which) != null && button.contentEquals(d.getButton(which).getText())) {
                d.getButton(which).performClick();
                idle();
                return;
            }
        }
        fail("no button " + button);
    }

    @Test
    public void fileInputsImageVideoAudioAndOthers() throws Exception {
        STPstoreActivity a = run.launch().get();
        WebView wv = a.findViewById(R.id.wv);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        final Uri[][] got = new Uri[1][];
        final int[] calls = {0};
        ValueCallback<Uri[]> cb = v -> { calls[0]++; got[0] = v; };

        // image from the camera, watermarked
        chrome.onShowFileChooser(wv, cb, accept("image/*"));
        click("拍照");
        IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9990, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        write(new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), jpeg(480, 360, Color.WHITE));
        // a camera app may answer with an empty Intent: the picture is still at the preset address
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertTrue(got[0][0].getPath().contains("filechooser"));
        Bitmap marked = BitmapFactory.decodeFile(got[0][0].getPath());
        int red = 0;
        for (int x = 0; x < 240; x++) for (int y = 300; y < 360; y++) if (Color.green(marked.getPixel(x, y)) < 90) red++;
        assertTrue("no watermark", red > 20);
        // from the album; cancel gives the page nothing
        chrome.onShowFileChooser(wv, cb, accept("image/*"));
        click("相册");
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File album = write(new File(a.getFilesDir(), "album.jpg"), jpeg(100, 80, Color.WHITE));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album, "image/jpeg", null)));
        assertEquals(100, BitmapFactory.decodeFile(got[0][0].getPath()).getWidth());
        chrome.onShowFileChooser(wv, cb, accept("image/*"));
        click("取消");
        assertNull(got[0]);
        assertEquals(3, calls[0]);
        // onlyCamera: no dialog
        SecurityUtil.getUserInfo().getSettings().put("onlyCamera", true);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        chrome.onShowFileChooser(wv, cb, accept("image/*"));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        // video: the recording is copied to the cache as .mp4
        chrome.onShowFileChooser(wv, cb, accept("video/*"));
        IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9989, rec.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.intent.getAction());
        File video = write(new File(a.getFilesDir(), "v.3gp"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(a).receiveResult(rec.intent, Activity.RESULT_OK,
                new Intent().setData(media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/3gpp", null)));
        assertTrue(got[0][0].getPath().endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(got[0][0].getPath()).toPath()));

        // audio: recorded on Mp3RecorderActivity (tap: record, stop, return)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        chrome.onShowFileChooser(wv, cb, accept("audio/*"));
        IntentForResult audio = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9988, audio.requestCode);
        Mp3RecorderActivity recorder = run.launch(Robolectric.buildActivity(Mp3RecorderActivity.class, audio.intent)).get();
        TextView status = recorder.findViewById(R.id.statusTextView);
        recorder.findViewById(R.id.btnAudio).performClick();
        Thread.sleep(300);
        MainApp.await(() -> "00:00".equals(status.getText().toString()));
        recorder.findViewById(R.id.btnAudio).performClick();
        recorder.findViewById(R.id.btnAudio).performClick();
        assertTrue(recorder.isFinishing());
        Intent recorded = shadowOf(recorder).getResultIntent();
        assertEquals("audio", recorded.getStringExtra("acceptType"));
        shadowOf(a).receiveResult(audio.intent, Activity.RESULT_OK, recorded);
        File mp3 = new File(got[0][0].getPath());
        assertEquals(new File(a.getCacheDir(), "tempAudio.mp3"), mp3);
        byte[] pcm = Files.readAllBytes(mp3.toPath());
        assertTrue(pcm.length > 4096);
        assertEquals(7, pcm[pcm.length - 1]);

        // other types: unsupported, and the page's input is answered with nothing
        int n = calls[0];
        chrome.onShowFileChooser(wv, cb, accept("application/pdf"));
        assertEquals("功能未支持", ShadowToast.getTextOfLatestToast());
        assertEquals(n + 1, calls[0]);
        assertNull(got[0]);
    }

    private static Camera cameraUp(Activity cam) {
        SurfaceView sv = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.cameraView)).getChildAt(0);
        SurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(h);
        return ReflectionHelpers.getField(cam, "mCamera");
    }

    private static void cameras() {
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i;
            ShadowCamera.addCameraInfo(i, info);
        }
    }

    /** Takes the gallery stand-in's first row as the user's choice and hands it back to the camera screen. */
    private static void pickFromGallery(Activity cam, File photo) throws Exception {
        cam.findViewById(R.id.selImgIV).performClick();
        IntentForResult req = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(CustomGalleryActivity.class.getName(), req.intent.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(CustomGalleryActivity.class, req.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        assertEquals(photo.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("single_path"));
        shadowOf(cam).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
    }

    @Test
    @Config(shadows = ShootingCamera.class)
    public void cameraScreensShootCropFlashZoomSwitchAndPick() throws Exception {
        cameras();
        ShootingCamera.frame = jpeg(1000, 800, Color.CYAN);
        File out = new File(app.getExternalCacheDir(), "shot.jpg");
        Intent i = new Intent(app, JcCameraActivity.class).setData(Uri.fromFile(out)).putExtra(JcCameraActivity.PARAM_HAVERECT, true);
        JcCameraActivity cam = run.launch(Robolectric.buildActivity(JcCameraActivity.class, i)).get();
        Camera camera = cameraUp(cam);
        cam.findViewById(R.id.dgBTN).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        SeekBar zoom = cam.findViewById(R.id.zoomSB);
        zoom.setMax(10);
        zoom.setProgress(3);
        assertEquals(3, camera.getParameters().getZoom());
        cam.findViewById(R.id.captureBTN).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
        assertEquals(600, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        cam.findViewById(R.id.okBTN).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        assertEquals(Uri.fromFile(out), shadowOf(cam).getResultIntent().getData());

        // front camera, then a picture from the gallery instead
        out = new File(app.getExternalCacheDir(), "picked.jpg");
        i.setData(Uri.fromFile(out));
        File photo = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "g.jpg"), jpeg(64, 64, Color.RED));
        cam = run.launch(Robolectric.buildActivity(JcCameraActivity.class, i)).get();
        cameraUp(cam);
        cam.findViewById(R.id.changeBTN).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        pickFromGallery(cam, photo);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());

        // CameraActivity: output path extra; without the rectangle the shot is written as taken
        File path = new File(app.getExternalCacheDir(), "path.jpg");
        Intent p = new Intent(app, CameraActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, path.getPath());
        CameraActivity cam2 = run.launch(Robolectric.buildActivity(CameraActivity.class, p)).get();
        camera = cameraUp(cam2);
        cam2.findViewById(R.id.captureBTN).performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertArrayEquals(ShootingCamera.frame, Files.readAllBytes(path.toPath()));
        path = new File(app.getExternalCacheDir(), "path2.jpg");
        p.putExtra(MediaStore.EXTRA_OUTPUT, path.getPath());
        cam2 = run.launch(Robolectric.buildActivity(CameraActivity.class, p)).get();
        cameraUp(cam2);
        pickFromGallery(cam2, photo);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(path.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(cam2).getResultCode());
    }

    @Test
    public void whitelistErrorPageAndHistoryBack() throws Exception {
        STPstoreActivity a = run.launch().get();
        WebView wv = a.findViewById(R.id.wv);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        String base = SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost();
        WebResourceResponse blocked = client.shouldInterceptRequest(wv, "http://tracker.example.com/a.js");
        assertNotNull(blocked);
        assertNull(blocked.getData());
        assertNotNull(client.shouldInterceptRequest(wv, "http://tracker.example.com/a.js?r=" + SecurityUtil.getHost()));
        assertNull(client.shouldInterceptRequest(wv, base + "/telvanex/index"));

        client.onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", base + "/telvanex/x");
        assertEquals("file:///android_asset/html5/error.html", shadowOf(wv).getLastLoadedUrl());
        File[] logs = a.getCacheDir().listFiles((d, n) -> n.startsWith("webviewOnReceivedError"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).startsWith("errorCode:-2 description:net::ERR_NAME_NOT_RESOLVED"));

        JcJavascriptHistory history = (JcJavascriptHistory) shadowOf(wv).getJavascriptInterface("history");
        client.shouldOverrideUrlLoading(wv, base + "/telvanex/a?x=1");
        client.shouldOverrideUrlLoading(wv, base + "/telvanex/b");
        client.shouldOverrideUrlLoading(wv, base + "/telvanex/c");
        history.back();
        assertEquals(base + "/telvanex/b", shadowOf(wv).getLastLoadedUrl());
        history.back();
        assertEquals(base + "/telvanex/a?x=1", shadowOf(wv).getLastLoadedUrl());
        // revisiting a page pops the stack back to it, so nothing is left to go back to
        client.shouldOverrideUrlLoading(wv, base + "/telvanex/b");
        client.shouldOverrideUrlLoading(wv, base + "/telvanex/a?x=2");
        wv.loadUrl("about:blank");
        history.back();
        assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void errorLogScreenListsCrashAndPageErrors() throws Exception {
        ErrorLogActivity empty = run.launch(Robolectric.buildActivity(ErrorLogActivity.class)).get();
        assertEquals("没有错误日志", ((TextView) ((ViewGroup) empty.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        write(new File(app.getCacheDir(), "crash20240101120000.txt"), "java.lang.NullPointerException".getBytes());
        write(new File(app.getCacheDir(), "webviewOnReceivedError20240102120000.txt"), "errorCode:-2".getBytes());
        write(new File(app.getCacheDir(), "other.txt"), "x".getBytes());
        ErrorLogActivity logs = run.launch(Robolectric.buildActivity(ErrorLogActivity.class)).get();
        ListView list = (ListView) ((ViewGroup) logs.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("webviewOnReceivedError20240102120000.txt", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(1);
        assertEquals("java.lang.NullPointerException", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void subWebviewReachesLgt() throws Exception {
        Intent lgt = new Intent("com.telvanex.zk.Action.thirdpartLogin").setPackage("com.telvanex.zk.sx");
        final String[] loggedIn = {null};
        shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(lgt,
                new ComponentName("com.telvanex.zk.sx", "com.telvanex.zk.sx.ThirdpartLoginService"), new IThirdpartLogin.Stub() {
                    @Override
                    public int login(String sfzh) {
                        loggedIn[0] = sfzh;
                        return 1;
                    }
                });
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.telvanex.zk.sx";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        shadowOf(app.getPackageManager()).installPackage(pi);
        STPstoreActivity main = run.launch().get();
        idle();
        assertTrue(main.startSimpleWebviewActivity("/telvanex/sub"));
        Intent open = shadowOf(main).getNextStartedActivity();
        STPstoreSimpleWebviewActivity sub = run.launch(Robolectric.buildActivity(STPstoreSimpleWebviewActivity.class, open)).get();
        WebView wv = sub.findViewById(R.id.wv);
        assertEquals(SecurityUtil.getUrlProtocolPrefix() + SecurityUtil.getHost() + "/telvanex/sub", shadowOf(wv).getLastLoadedUrl());

        ((STJavascriptInterface) shadowOf(wv).getJavascriptInterface("androidCamera")).viewLdrkDetail("ZZ0001");
        MainApp.await(() -> shadowOf((Application) app).peekNextStartedActivity() != null);
        Intent ryxx = shadowOf((Application) app).getNextStartedActivity();
        assertEquals("com.telvanex.zk.sx.RyxxActivity", ryxx.getComponent().getClassName());
        assertEquals("ZZ0001", ryxx.getStringExtra("zzzh"));
        assertEquals(MainApp.SFZH, loggedIn[0]);
    }
}
