package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.adapter.GalleryAdapter;
import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.stub.BcrServers;
import com.fenvatia.android.bcr.stub.MailLogServers;
import com.fenvatia.android.bcr.unlock.ChooseLockPattern;
import com.fenvatia.android.bcr.views.FlingGallery;
import com.fenvatia.android.bcr.vo.Bizcard;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Gallery, groups, my cards, settings, file browser, about, feedback and help, opened as AMain opens them. */
public class BcrSideScreensTest extends BcrTestBase {
    protected AMain main;

    @Before
    public void device() {
        // the device's storage and MIME table (App's root stays that of the process)
        storage(1000);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    static void storage(int freeBlocks) {
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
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
        storage(0);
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

        // put the cards checked in the main list into a group
        bm.addBizcard(card("张三", "北京", null));
        bm.addBizcard(card("李四", null, null));
        main = Robolectric.buildActivity(AMain.class).setup().get();
        ListView cards = main.findViewById(R.id.main_list);
        BcrScreensTest.longPress(cards, 0);
        BcrScreensTest.longPress(cards, 1);
        BcrScreensTest.menu(main, R.string.bcr_main_into_groups);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        AGroup pick = start(main, AGroup.class);
        ListView list = pick.findViewById(R.id.group_list);
        int last = list.getAdapter().getCount() - 1;
        Group friends = (Group) list.getAdapter().getItem(last);
        ((CheckBox) list.getAdapter().getView(last, null, list).findViewById(R.id.group_list_check)).setChecked(true);
        click(pick, R.id.group_ok);
        shadowOf(main).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals(2, bm.getBizcardsByGroup(friends.id, 0).size());
        assertFalse(((CheckedTextView) cards.getAdapter().getView(0, null, cards)).isChecked());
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
        for (int row : new int[] {R.id.about_app1, R.id.about_app2, R.id.about_app3, R.id.about_app4})
            assertTrue(((TextView) about.findViewById(row)).length() > 0);   // each row shows its word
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

        BcrServers versions = BcrServers.start();
        MailLogServers host = MailLogServers.start();
        try {
            versions.versions.put(pkg, "1");
            click(about, R.id.about_update);
            waitFor(() -> str(R.string.bcr_latest_version).equals(toast()));
            byte[] apk = new byte[25000];
            apk[7] = 7;
            host.apks.put(pkg, apk);
            versions.versions.put(pkg, "2");
            click(about, R.id.about_update);
            waitFor(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
            ok(dialog());
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> shadowOf(nm).getNotification(pkg, 1001) != null
                    && shadowOf(nm).getNotification(pkg, 1001).contentIntent != null
                    && shadowOf(shadowOf(nm).getNotification(pkg, 1001).contentIntent).getSavedIntent().getData() != null);
            Intent install = shadowOf(shadowOf(nm).getNotification(pkg, 1001).contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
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

        MailLogServers s = MailLogServers.start();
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

    static <V extends View> V find(View v, Class<V> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), c);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void fling(Activity a) {
        long t = SystemClock.uptimeMillis();
        float[][] moves = {{0, 400}, {2, 300}, {1, 100}};
        for (int i = 0; i < moves.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, (int) moves[i][0], moves[i][1], 100, 0);
            a.onTouchEvent(e);
        }
    }

    @Test
    public void myCardsAddBrowseSetMainEditRotateShareDelete() throws Exception {
        AMyCard m = open(R.id.main_mycard, AMyCard.class);
        Setting.setSysCamera(true);
        shadowOf(dialog()).clickOnItem(0);                       // no card yet: take a photo
        Intent capture = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(App.getImagesDir(), photo.getParent());
        shadowOf(m).receiveResult(capture, Activity.RESULT_OK, null);
        Intent reco = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(ARecognize.class.getName(), reco.getComponent().getClassName());
        assertTrue(reco.getBooleanExtra("isMyCard", false));
        assertEquals(List.of(photo.getName()), reco.getStringArrayListExtra("imagesName"));

        Setting.setSysCamera(false);
        FlingGallery fg = find(m.findViewById(R.id.mycard_fling_gallery),
                FlingGallery.class);
        ((ViewGroup) fg.getChildAt(0)).getChildAt(0).performClick(); // the add tile, under its word
        shadowOf(dialog()).clickOnItem(0);
        Intent cam = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(ACamera.class.getName(), cam.getComponent().getClassName());
        assertTrue(cam.getBooleanExtra("isMyCard", false) && cam.getBooleanExtra("allow", false));
        ((ViewGroup) fg.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(dialog()).clickOnItem(1);                       // from the album
        Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(m).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "me.jpg")))));
        reco = shadowOf(m).getNextStartedActivityForResult().intent;
        assertTrue(reco.getBooleanExtra("isMyCard", false));
        assertTrue(new File(App.getImagePath("me.jpg")).exists());

        // three cards of one's own: browse, set main, rotate, edit, share; no fourth; delete
        List<Long> ids = new ArrayList<>();
        for (String n : new String[] {"甲", "乙", "丙"}) {
            Bizcard c = card(n, null, null);
            c.type = 1;
            c.imagePath = jpeg(new File(App.getImagePath(n + ".jpg"))).getPath();
            ids.add(bm.addBizcard(c));
        }
        m = Robolectric.buildActivity(AMyCard.class).setup().get();
        TextView indicator = m.findViewById(R.id.mycard_indicator);
        assertEquals(app.getString(R.string.bcr_index_of, 1, 3), indicator.getText().toString());
        fling(m);
        assertEquals(app.getString(R.string.bcr_index_of, 2, 3), indicator.getText().toString());
        String shown = ((TextView) m.findViewById(R.id.mycard_name)).getText().toString();
        m.findViewById(R.id.mycard_set_main).performClick();
        for (Bizcard c : bm.getMyCards()) {
            if (c.type == 1) assertEquals(c.displayName.equals(shown) ? 1 : 0, c.display);
        }
        fg = find(m.findViewById(R.id.mycard_fling_gallery), FlingGallery.class);
        click(m, R.id.mycard_rotate);
        click(m, R.id.mycard_rotate);
        assertEquals(180f, fg.getChildAt(0).getRotation(), 0f);
        click(m, R.id.mycard_edit);
        Intent edit = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(ABizcardEdit.class.getName(), edit.getComponent().getClassName());
        long shownId = Long.parseLong(edit.getStringExtra("bizId"));
        click(m, R.id.mycard_share);
        shadowOf(dialog()).clickOnItem(0);
        Intent share = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals(shown + ".jpg", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        fling(m);
        fling(m);                                                // on the add tile
        ((ViewGroup) find(m.findViewById(R.id.mycard_fling_gallery), FlingGallery.class)
                .getChildAt(0)).getChildAt(0).performClick();
        assertEquals(str(R.string.bcr_max_mycards), toast());
        m = Robolectric.buildActivity(AMyCard.class).setup().get();
        fling(m);
        click(m, R.id.mycard_delete);
        ok(dialog());
        assertEquals(3, bm.getMyCards().size());
        for (Bizcard c : bm.getMyCards()) assertNotEquals(shownId, c.id);
    }

    @Test
    public void settingsSavedPasswordBackupRestoreBuyUnlock() throws Exception {
        ASetting s = open(R.id.main_setting, ASetting.class);
        int[] codes = app.getResources().getIntArray(R.array.bcr_ocr_language_codes);
        for (int i = codes.length - 1; i >= 0; i--) {
            click(s, R.id.set_ocr_lang);
            shadowOf(dialog()).clickOnItem(i);
            Setting.load(app);
            assertEquals(codes[i], Setting.getOcrLanguage());
            assertEquals(codes[i] == 21 ? 3 : 1, Setting.getKeyLanguage());
        }
        boolean[] before = {Setting.isSysCamera(),
                Setting.isBlurDetectionOn(), Setting.isInvite()};
        for (int id : new int[] {R.id.set_sys_camera_area, R.id.set_ocr_blur_area, R.id.set_invite}) click(s, id);
        Setting.load(app);
        assertEquals(!before[0], Setting.isSysCamera());
        assertEquals(!before[1], Setting.isBlurDetectionOn());
        assertEquals(!before[2], Setting.isInvite());

        // password: set, change (the current one asked first), clear
        String[][] steps = {{"12", "1235"}, {"9999", "1235", "98765"}, {"1235", "98765"}};
        for (int step = 0; step < steps.length; step++) {
            ShadowToast.reset();
            click(s, R.id.set_password);
            if (step > 0) shadowOf(dialog()).clickOnItem(step == 1 ? 0 : 1);
            ChooseLockPattern p = start(s, ChooseLockPattern.class);
            assertEquals(new int[] {2, 4, 3}[step], p.getIntent().getIntExtra("action", 0));
            for (String pattern : steps[step]) {
                find(p.getWindow().getDecorView(), EditText.class).setText(pattern);
                find(p.getWindow().getDecorView(), Button.class).performClick();
            }
            assertTrue(p.isFinishing());
            assertNotNull(toast());                              // the short or wrong one was refused
        }
        assertFalse(PreferencesBCR.isPIN(app));

        // backup, then restore the backup picked in the file browser
        bm.addBizcard(card("王五", "上海", null));
        click(s, R.id.set_backup);
        File root = new File(App.SDCARD_ROOT_PATH);
        waitFor(() -> toast() != null && toast().equals(app.getString(R.string.bcr_backup_ok, bakName(root))));
        bm.empty(true);
        assertEquals(0, bm.getAllBizcards(0).size());
        click(s, R.id.set_restore);
        Intent browse = shadowOf(s).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"bak", "BAK"}, browse.getStringArrayExtra("suffix"));
        shadowOf(s).receiveResult(browse, Activity.RESULT_OK,
                new Intent().putExtra("file_path", new File(root, bakName(root)).getPath()));
        waitFor(() -> str(R.string.bcr_restore_ok).equals(toast()));
        assertEquals(1, bm.getAllBizcards(0).size());
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(shadowOf(s).getResultIntent().getBooleanExtra("isRestored", false));

        // buy, and unlock: a wrong key is refused
        s = Robolectric.buildActivity(ASetting.class).setup().get();
        click(s, R.id.set_buy_code);
        assertEquals(ABuy.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        App.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000002");
        click(s, R.id.set_unlock);
        ((EditText) shadowOf(dialog()).getView()).setText("000000");
        ok(dialog());
        assertEquals(str(R.string.bcr_reg_fail), toast());
        assertFalse(Setting.isUnlock());
    }

    private static String bakName(File root) {
        String[] baks = root.list((d, n) -> n.matches("bcr\\d+\\.bak"));
        Arrays.sort(baks);
        return baks.length == 0 ? "" : baks[baks.length - 1];
    }

    @Test
    public void fileBrowserListsGoesUpAndReturnsAFile() throws Exception {
        File root = new File(App.SDCARD_ROOT_PATH);
        new File(root, "x.bak").createNewFile();
        new File(root, "note.txt").createNewFile();
        new File(root, "old").mkdirs();
        new File(root, "old/y.BAK").createNewFile();
        ASetting s = open(R.id.main_setting, ASetting.class);
        click(s, R.id.set_restore);
        AFileBrowser b = start(s, AFileBrowser.class);
        ListView lv = find(b.getWindow().getDecorView(), ListView.class);
        List<String> names = names(lv);
        assertTrue(names.containsAll(List.of("images", "old", "x.bak")));
        assertFalse(names.contains("note.txt"));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), names.indexOf("old"), 0);
        assertEquals(List.of("y.BAK"), names(lv));
        find(b.getWindow().getDecorView(), ImageButton.class).performClick();
        assertEquals(names, names(lv));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), names.indexOf("x.bak"), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(new File(root, "x.bak").getPath(), shadowOf(b).getResultIntent().getStringExtra("file_path"));
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.file_browser_text)).getText().toString());
        }
        return names;
    }
}
