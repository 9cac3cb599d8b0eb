package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvatia.android.bcr.adapter.GalleryAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.vo.Group;
import com.telvanex.webview.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Gallery, groups, my cards, settings, file browser, about, feedback and help, opened as AMain opens them. */
public class BcrSideScreensTest extends BcrTestBase {
    protected AMain main;

    @Before
    public void device() {
        // the device's storage and MIME table
        ShadowStatFs.registerStats(new File(App.SDCARD_ROOT_PATH).getParent(), 1000, 1000, 1000);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    /** Starts AMain, taps one of its buttons and starts the screen it opened with that intent. */
    protected <T extends Activity> T open(int button, Class<T> cls) {
        main = Robolectric.buildActivity(AMain.class).setup().get();
        main.findViewById(button).performClick();
        return start(main, cls);
    }

    protected static <T extends Activity> T start(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (shadowOf(from).peekNextStartedActivityForResult() != null) shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    protected static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    static File jpeg(File f) throws Exception {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryListsImportsDeletesAndRecognizes() throws Exception {
        for (int i = 0; i < 11; i++) jpeg(new File(App.getImagesDir(), "i" + (10 + i) + ".jpg"));
        AGallery g = open(R.id.main_gallery, AGallery.class);
        GridView grid = g.findViewById(R.id.gallery_images);
        waitFor(() -> grid.getAdapter().getCount() == 11);
        assertEquals("i20.jpg", grid.getAdapter().getItem(0));
        assertTrue(new File(App.getThumbPathByName("i10.jpg")).length() > 0);
        assertTrue(new File(App.getIconPathByName("i10.jpg")).length() > 0);

        // import: a JPEG is copied and comes first, checked; again: 2; missing: 3; not JPEG: refused
        click(g, R.id.gallery_get_image);
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = jpeg(new File(app.getCacheDir(), "new.jpg"));
        String[] expected = {null, str(R.string.bcr_copy_exists), str(R.string.bcr_copy_no_source),
                str(R.string.bcr_import_failed)};
        File[] picks = {picked, picked, new File(app.getCacheDir(), "gone.jpg"), jpegNamed("x.png")};
        for (int i = 0; i < picks.length; i++) {
            ShadowToast.reset();
            shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picks[i])));
            assertEquals(expected[i], toast());
        }
        assertTrue(new File(App.getImagePath("new.jpg")).exists());
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals("new.jpg", grid.getAdapter().getItem(0));
        ShadowStatFs.registerStats(new File(App.SDCARD_ROOT_PATH).getParent(), 1, 0, 0);
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "big.jpg")))));
        assertEquals(str(R.string.bcr_not_enough_space), toast());
        assertFalse(new File(App.getImagePath("big.jpg")).exists());

        // recognize: one checked image alone, 2-10 in a batch, 11 refused
        click(g, R.id.gallery_recognize);
        Intent reco = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(ARecognize.class.getName(), reco.getComponent().getClassName());
        assertEquals(1, reco.getIntExtra("recoType", 0));
        assertEquals(List.of("new.jpg"), reco.getStringArrayListExtra("imagesName"));
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
        for (int i = 1; i < 11; i++) adapter.imagelist.get(i).setChecked(true);
        click(g, R.id.gallery_recognize);
        assertNull(shadowOf(g).getNextStartedActivityForResult());
        assertEquals(str(R.string.bcr_max_images), toast());
        adapter.imagelist.get(10).setChecked(false);
        click(g, R.id.gallery_recognize);
        reco = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(2, reco.getIntExtra("recoType", 0));
        assertEquals(10, reco.getStringArrayListExtra("imagesName").size());
        shadowOf(g).receiveResult(reco, 101, null);
        assertEquals(0, adapter.getCheckedImagesCount());

        // delete the checked images: image, thumb and icon go, the rest stay
        adapter.imagelist.get(0).setChecked(true);
        adapter.imagelist.get(1).setChecked(true);
        click(g, R.id.gallery_delete);
        ok(dialog());
        waitFor(() -> grid.getAdapter().getCount() == 10);
        for (String n : new String[] {"new.jpg", "i20.jpg"}) {
            assertFalse(new File(App.getImagePath(n)).exists());
            assertFalse(new File(App.getThumbPathByName(n)).exists());
            assertFalse(new File(App.getIconPathByName(n)).exists());
        }
        assertTrue(new File(App.getImagePath("i19.jpg")).exists());
    }

    private File jpegNamed(String name) throws Exception {
        return jpeg(new File(app.getCacheDir(), name));
    }

    @Test
    public void groupsAddPickAndReturn() throws Exception {
        AGroup g = open(R.id.main_group, AGroup.class);
        assertEquals(View.VISIBLE, g.findViewById(R.id.group_add).getVisibility());
        int before = bm.getGroups().size();
        String[][] tries = {{"Fr'ends", str(R.string.bcr_group_no_quote)}, {"  ", str(R.string.bcr_group_name_empty)},
                {"Friends", null}, {"Friends", str(R.string.bcr_group_exists)}};
        for (String[] t : tries) {
            ShadowToast.reset();
            click(g, R.id.group_add);
            AlertDialog d = dialog();
            ((EditText) shadowOf(d).getView()).setText(t[0]);
            ok(d);
            assertEquals(t[1], toast());
        }
        assertEquals(before + 1, bm.getGroups().size());
        assertTrue(bm.groupExists("Friends"));
        EditText name = (EditText) shadowOf(dialog()).getView();
        name.setText("abcdefghijklmnopqrstu");
        assertEquals(15, name.length());
        name.setText("同事同事同事同事");
        assertEquals(6, name.length());

        // return the chosen group ids: the first group starts checked
        click(g, R.id.group_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals(List.of(bm.getGroups().get(0).id + ""),
                shadowOf(g).getResultIntent().getStringArrayListExtra("groupIds"));

        // pick a group for cards (the intent an editor would use)
        long a = bm.addBizcard(card("张三", "北京", null)), b = bm.addBizcard(card("李四", null, null));
        ArrayList<String> ids = new ArrayList<>(List.of(a + "", b + ""));
        AGroup pick = Robolectric.buildActivity(AGroup.class, new Intent(app, AGroup.class)
                .putStringArrayListExtra("bizIds", ids)).setup().get();
        android.widget.ListView list = pick.findViewById(R.id.group_list);
        int last = list.getAdapter().getCount() - 1;
        Group friends = (Group) list.getAdapter().getItem(last);
        ((CheckBox) list.getAdapter().getView(last, null, list).findViewById(R.id.group_list_check)).setChecked(true);
        click(pick, R.id.group_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(2, bm.getBizcardsByGroup(friends.id, 0).size());
    }

    @Test
    public void helpPageLoads() throws Exception {
        AAbout about = open(R.id.main_about, AAbout.class);
        click(about, R.id.about_help);
        AHelp help = start(about, AHelp.class);
        WebView web = help.findViewById(R.id.introduction_contents);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/bcr_help.html", url);
        assertTrue(new String(app.getAssets().open("bcr_help.html").readAllBytes()).contains("<body>"));
    }

    @Test
    public void aboutLinksAndUpdate() throws Exception {
        AAbout about = open(R.id.main_about, AAbout.class);
        assertEquals(app.getString(R.string.bcr_version, "1.0"), ((TextView) about.findViewById(R.id.about_version)).getText());
        String pkg = app.getPackageName();
        Object[][] links = {{R.id.about_help, AHelp.class.getName()}, {R.id.about_feedback, AFeedback.class.getName()},
                {R.id.about_rate, "market://details?id=" + pkg}, {R.id.about_app1, "market://details?id=cn.fenvatia.cclauncher"},
                {R.id.about_more_apps, "market://details?id=hotcard.net"}, {R.id.about_recommend, Intent.ACTION_SEND}};
        for (Object[] l : links) {
            click(about, (Integer) l[0]);
            Intent i = shadowOf(about).getNextStartedActivity();
            assertEquals(l[1], i.getComponent() != null ? i.getComponent().getClassName()
                    : i.getData() != null ? i.getData().toString() : i.getAction());
        }
        shadowOf(app).checkActivities(true);   // no market installed
        click(about, R.id.about_app2);
        assertEquals(str(R.string.bcr_market_missing), toast());

        com.fenvatia.android.bcr.stub.BcrServers versions = com.fenvatia.android.bcr.stub.BcrServers.start();
        com.fenvatia.android.bcr.stub.MailLogServers host = com.fenvatia.android.bcr.stub.MailLogServers.start();
        try {
            versions.versions.put(pkg, "1");
            click(about, R.id.about_update);
            waitFor(() -> str(R.string.bcr_latest_version).equals(toast()));
            byte[] apk = new byte[25000];
            apk[7] = 7;
            host.apks.put(pkg, apk);
            versions.versions.put(pkg, "2");
            click(about, R.id.about_update);
            waitFor(() -> dialog() != null && dialog().isShowing());
            ok(dialog());
            android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(nm).getNotification(pkg, 1001) != null
                    && shadowOf(nm).getNotification(pkg, 1001).contentIntent != null
                    && shadowOf(shadowOf(nm).getNotification(pkg, 1001).contentIntent).getSavedIntent().getData() != null);
            Intent install = shadowOf(shadowOf(nm).getNotification(pkg, 1001).contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            versions.stop();
            host.stop();
        }
    }

    @Test
    public void feedbackCheckedSentAndLogUploaded() throws Exception {
        AAbout about = open(R.id.main_about, AAbout.class);
        click(about, R.id.about_feedback);
        AFeedback fb = start(about, AFeedback.class);
        int[] fields = {R.id.feedback_email, R.id.feedback_phone, R.id.feedback_content, R.id.feedback_content};
        String[] values = {"a@b.example", "13800000000", "too short", "The card reader is fine."};
        int[] refusals = {R.string.bcr_enter_email, R.string.bcr_enter_phone, R.string.bcr_enter_content,
                R.string.bcr_content_too_short};
        for (int i = 0; i < fields.length; i++) {
            click(fb, R.id.feedback_commit);
            assertEquals(str(refusals[i]), toast());
            ((EditText) fb.findViewById(fields[i])).setText(values[i]);
        }
        assertEquals(app.getString(R.string.bcr_chars_left, 140 - values[3].length()),
                ((TextView) fb.findViewById(R.id.feedback_content_tip)).getText().toString());
        click(fb, R.id.feedback_commit);              // no mail server: failure toast, screen stays
        waitFor(() -> str(R.string.bcr_send_failed).equals(toast()));
        assertFalse(fb.isFinishing());

        com.fenvatia.android.bcr.stub.MailLogServers s = com.fenvatia.android.bcr.stub.MailLogServers.start();
        try {
            click(fb, R.id.feedback_report_log);
            ok(dialog());
            waitFor(() -> str(R.string.bcr_log_sent).equals(toast()));
            assertEquals(1, s.logs.size());
            assertTrue(s.logs.get(0).contains(app.getPackageName()));
            click(fb, R.id.feedback_commit);
            waitFor(fb::isFinishing);
            assertEquals(1, s.mails.size());
            assertEquals(values[0], s.mails.get(0).get("emails"));
            assertEquals(values[1], s.mails.get(0).get("title"));
            assertEquals(values[3], s.mails.get(0).get("content"));
        } finally {
            s.stop();
        }
    }
}
