package com.fenvatia.android.bcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.ContactsContract;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.config.PreferencesBCR;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.EventUtil;
import com.fenvatia.android.bcr.receiver.InstallReceiver;
import com.fenvatia.android.bcr.stub.BcrServers;
import com.fenvatia.android.bcr.stub.ContactsStandIn;
import com.fenvatia.android.bcr.views.SaveInSetView;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.telvanex.webview.R;

import org.junit.Before;
import com.telvanex.webview.PageScreensTest;
import org.robolectric.annotation.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card reader's jobs, each through its screens. */
@RunWith(RobolectricTestRunner.class)
public class BcrScreensTest {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Static state of the card store points at this run's database. */
    static void resetStore() {
        ReflectionHelpers.setStaticField(BizcardManager.class, "mDBHandler", null);
        ReflectionHelpers.setStaticField(App.class, "mContext", null);
        ReflectionHelpers.setStaticField(ARecognize.class, "mThreadId", 0);
        ReflectionHelpers.setStaticField(EventUtil.class, "mLastClickTime", 0L);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BcrTestBase.emptyStorage();
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() {
        resetStore();
    }

    /** A JPEG in the images dir, with the OCR text file beside it when text is given. */
    static String picture(String name, String text) throws Exception {
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(App.getImagePath(name)));
        if (text != null) {
            Files.write(new File(App.getImagesDir(), name.replace(".jpg", ".txt")).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return App.getImagePath(name);
    }

    static long addCard(String name, int isValid, Field... more) throws Exception {
        Bizcard card = new Bizcard();
        card.isValid = isValid;
        card.imagePath = picture("card" + name.length() + ".jpg", null);
        card.fields.add(new Field(1, name));
        card.fields.addAll(Arrays.asList(more));
        card.displayName = name;
        return BizcardManager.get(ctx()).addBizcard(card);
    }

    static Intent next(Activity a) {
        for (int i = 0; i < 100; i++) {
            shadowOf(a.getMainLooper()).idle();
            Intent intent = shadowOf(a).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds (worker threads and AsyncTasks post back). */
    static void until(Activity a, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(a.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean stored(String id) {
        return DatabaseUtils.queryNumEntries(BizcardManager.get(ctx()).getReadableDatabase(), "t_bizcard", "_ID = " + id) > 0;
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
    static void press(Activity a, int which) {
        dialog().getButton(which).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Builds the screen's options menu and picks the item with this title. */
    static void menu(Activity a, int title) {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        assertTrue(a.onOptionsItemSelected(m.findItem(title)));
        shadowOf(a.getMainLooper()).idle();
    }

    /** A long press on the main list's row: checks or unchecks that card. */
    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void guideShowsIntroOnceThenGoesStraightOn() {
        Activity guide = Robolectric.buildActivity(AGuide.class).setup().get();
        assertEquals(2, ((android.view.ViewGroup) guide.findViewById(R.id.details)).getChildCount());
        guide.findViewById(R.id.load_ietm2).performClick();
        assertEquals(AMain.class, classOf(next(guide)));
        assertTrue(PreferencesBCR.isFirstBoot(ctx()));
        Activity again = Robolectric.buildActivity(AGuide.class).setup().get();
        assertEquals(AMain.class, classOf(next(again)));
    }

    @Test
    public void mainListsCardsOpensThemAndFiltersByGroup() throws Exception {
        long id = addCard("Zhang San", 1);
        AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        assertEquals("Zhang San", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ABizcardImage.class, classOf(open));
        assertEquals(id + "", open.getStringExtra("bizId"));
        main.findViewById(R.id.main_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertFalse(camera.hasExtra("allow"));
        main.findViewById(R.id.main_group).performClick();
        Intent group = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(group, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("groupIds", new ArrayList<>(Arrays.asList("5"))));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void mainChecksCardsSharesAndDeletesTheChecked() throws Exception {
        addCard("Li", 1);
        addCard("Zhang San", 1);
        addCard("Wang Wu", 1);
        AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        longPress(list, 0);
        longPress(list, 2);
        longPress(list, 0);
        assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        assertTrue(((CheckedTextView) list.getAdapter().getView(2, null, list)).isChecked());
        menu(main, R.string.bcr_main_share_images);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(main, R.string.bcr_main_select_all);
        menu(main, R.string.bcr_main_select_none);
        longPress(list, 1);
        Object gone = list.getAdapter().getItem(1);
        menu(main, R.string.bcr_delete);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, BizcardManager.get(ctx()).getAllBizcards(1).size());
        assertFalse(gone.equals(list.getAdapter().getItem(0)) || gone.equals(list.getAdapter().getItem(1)));
        menu(main, R.string.bcr_main_select_all);
        menu(main, R.string.bcr_delete);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, BizcardManager.get(ctx()).getAllBizcards(1).size());
    }

    @Test
    public void cameraWithoutAllowEndsAtTheUnlicensedDialog() {
        Activity camera = Robolectric.buildActivity(ACamera.class).setup().get();
        shadowOf(camera.getMainLooper()).idle();
        assertEquals(ctx().getString(R.string.unlicensed_dialog_title), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(camera.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
    @Config(shadows = PageScreensTest.ShootingCamera.class)
    public void cameraFlashTypeFocusBatchAndShot() throws Exception {
        Intent in = new Intent(ctx(), ACamera.class).putExtra("allow", true);
        ACamera act = Robolectric.buildActivity(ACamera.class, in).setup().get();
        SurfaceView preview = act.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes("auto", "on", "off");
        shadowOf(params).setMaxNumFocusAreas(1);
        camera.setParameters(params);
        ReflectionHelpers.setField(ReflectionHelpers.getField(act, "mCameraManager"), "mCamera", camera);
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        act.findViewById(R.id.camera_flash).performClick();
        assertEquals("on", PreferencesBCR.getFlashMode(ctx()));
        act.findViewById(R.id.camera_card_type_passport).performClick();
        assertEquals(8, PreferencesBCR.getCardType(ctx()));
        act.findViewById(R.id.camera_mode).performClick();
        assertTrue((Boolean) ReflectionHelpers.getField(act, "cameraMode"));
        act.findViewById(R.id.camera_shutter).performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        PageScreensTest.ShootingCamera.frame = new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(act.getMainLooper()).idle();
        // batch mode: the shot is kept, the shutter is free again, and done recognizes the batch
        assertTrue(act.findViewById(R.id.camera_shutter).isEnabled());
        ArrayList<String> shots = ReflectionHelpers.getField(act, "imagesName");
        assertEquals(1, shots.size());
        assertTrue(new File(App.getImagePath(shots.get(0))).length() == 4);
        shadowOf(act.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(act.findViewById(R.id.camera_done).isShown());     // with its word, after a batch shot
        act.findViewById(R.id.camera_done).performClick();
        assertFalse(act.findViewById(R.id.camera_done).isShown());
        Intent reco = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ARecognize.class, classOf(reco));
        assertEquals(2, reco.getIntExtra("recoType", 0));
    }

    @Test
    public void recognizeMakesADraftInItsGroupAndOpensTheEditor() throws Exception {
        picture("a.jpg", "1=张三\n3=110101199001011234\n");
        Intent in = new Intent(ctx(), ARecognize.class).putExtra("recoType", 1)
                .putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("a.jpg")));
        Activity reco = Robolectric.buildActivity(ARecognize.class, in).setup().get();
        Intent edit = next(reco);
        assertEquals(ABizcardEdit.class, classOf(edit));
        Bizcard card = BizcardManager.get(ctx()).getBizcardById(edit.getStringExtra("bizId"));
        assertEquals(0, card.isValid);
        assertEquals("110101199001011234", card.fields.get(1).value);
        assertTrue(BizcardManager.get(ctx()).getGroupIdsByBizId(card.id).contains(5L));
    }

    @Test
    public void recognizeFailureCodesGiveTheirMessages() throws Exception {
        picture("b.jpg", null);
        Intent in = new Intent(ctx(), ARecognize.class).putExtra("recoType", 1)
                .putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("b.jpg")));
        Activity reco = Robolectric.buildActivity(ARecognize.class, in).setup().get();
        for (int i = 0; i < 100 && dialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(reco.getMainLooper()).idle();
        }
        assertNotNull(dialog());
        assertEquals(ctx().getString(R.string.bcr_prompt), shadowOf(dialog()).getTitle());
    }

    @Test
    public void editAddsFieldsChangesTypesAndAsksBeforeDroppingEdits() throws Exception {
        long id = addCard("Li Si", 0);
        Intent in = new Intent(ctx(), ABizcardEdit.class).putExtra("bizId", id + "").putExtra("isNewBiz", true);
        ABizcardEdit edit = Robolectric.buildActivity(ABizcardEdit.class, in).setup().get();
        TextView add = edit.findViewById(R.id.bizcard_edit_add_field);
        assertNotNull("footer attached", add);
        add.performClick();
        assertEquals(ctx().getString(R.string.bizcard_edit_choose_type), shadowOf(dialog()).getTitle());
        edit.findViewById(R.id.field_add).performClick();
        assertEquals(ctx().getString(R.string.bizcard_edit_choose_type), shadowOf(dialog()).getTitle());
        View saveIn = edit.findViewById(R.id.bizcard_edit_save_in);
        assertTrue("save-in row can be tapped", saveIn.isEnabled() && saveIn.isClickable());
        saveIn.performClick();
        assertTrue("save-in dialog opens", shadowOf(dialog()).getView() instanceof SaveInSetView);
        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse("back keeps the edits behind the question", edit.isFinishing());
    }

    @Test
    public void saveLimitDialogOpensDownloadListBuyAndRefusesAWrongKey() throws Exception {
        LimitCfg.setSaveCount(ctx(), 30);
        long id = addCard("Wang Wu", 0);
        Intent in = new Intent(ctx(), ABizcardEdit.class).putExtra("bizId", id + "").putExtra("isNewBiz", true);
        ABizcardEdit edit = Robolectric.buildActivity(ABizcardEdit.class, in).setup().get();
        edit.findViewById(R.id.bizcard_edit_save).performClick();
        AlertDialog limit = dialog();
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(edit.getMainLooper()).idle();
        assertEquals(ADownloadList.class, classOf(shadowOf(edit).getNextStartedActivity()));
        limit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(edit.getMainLooper()).idle();
        assertEquals(ABuy.class, classOf(shadowOf(edit).getNextStartedActivity()));
        App.init(ctx());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        limit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(edit.getMainLooper()).idle();
        AlertDialog reg = dialog();
        assertTrue(shadowOf(reg).getMessage().toString().contains("860000000000002"));
        ((EditText) shadowOf(reg).getView()).setText("123456");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ctx().getString(R.string.bcr_reg_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(LimitCfg.haveSave(ctx()));
        assertEquals(0, BizcardManager.get(ctx()).getAllBizcards(4).size());
    }

    @Test
    public void downloadListEarnsSaveCreditForAnInstalledPartnerApp() throws Exception {
        BcrServers server = BcrServers.start();
        try {
            server.apks.put("com.example.notes", "notes apk".getBytes(StandardCharsets.UTF_8));
            server.appNames.put("com.example.notes", "Notes");
            ActivityController<ADownloadList> ctl = Robolectric.buildActivity(ADownloadList.class).setup();
            ListView list = ctl.get().findViewById(R.id.download_list);
            until(ctl.get(), () -> list.getAdapter().getCount() == 1);
            assertEquals("Notes", list.getAdapter().getItem(0));
            shadowOf(list).performItemClick(0);
            until(ctl.get(), () -> LimitCfg.getAppStatus(ctx(), "com.example.notes") == LimitCfg.APP_STATUS_DONE);
            // the system's "package added" (Robolectric matches no implicit package: data, so it is addressed)
            ctx().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.notes"))
                    .setClass(ctx(), InstallReceiver.class));
            shadowOf(ctl.get().getMainLooper()).idle();
            assertEquals(1, LimitCfg.getDownloadCount(ctx()));
            ctl.pause().resume();
            assertEquals("Notes (" + ctx().getResources().getStringArray(R.array.bcr_download_states)[0] + ")",
                    list.getAdapter().getItem(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void cardScreenRotatesStoredAndExportsToContactsAndCsv() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        long id = addCard("Zhao Liu", 1);
        Intent in = new Intent(ctx(), ABizcardImage.class).putExtra("bizId", id + "");
        ABizcardImage img = Robolectric.buildActivity(ABizcardImage.class, in).setup().get();
        img.findViewById(R.id.bizcard_image_rotate).performClick();
        assertEquals(90, BizcardManager.get(ctx()).getSimpleBizcardById(id + "").imageDegrees);
        PopupWindow more = ReflectionHelpers.getField(img, "mMoreOption");
        LinearLayout options = (LinearLayout) more.getContentView();
        assertNotNull("export option in the popup", options.findViewById(R.id.bizcard_image_option_export));
        options.findViewById(R.id.bizcard_image_option_export).performClick();
        assertEquals(ctx().getString(R.string.bcr_export_title), shadowOf(dialog()).getTitle());
        shadowOf(dialog()).clickOnItem(0);
        until(img, () -> ctx().getString(R.string.bcr_added_to_contacts).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BizcardManager.get(ctx()).getBizcardById(id + "").contactId > 0);
        options.findViewById(R.id.bizcard_image_option_export).performClick();
        shadowOf(dialog()).clickOnItem(1);
        until(img, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(".csv"));
        String csv = ShadowToast.getTextOfLatestToast().toString().replaceAll(".* ", "");
        assertTrue(new String(Files.readAllBytes(new File(App.SDCARD_ROOT_PATH, csv).toPath()), "GBK").contains("Zhao Liu"));
    }

    @Test
    public void cardScreenCommonlyNoteMapShareEditAndDelete() throws Exception {
        long id = addCard("Sun Qi", 1, new Field(6, "北京市东城区"));
        Intent in = new Intent(ctx(), ABizcardImage.class).putExtra("bizId", id + "");
        ActivityController<ABizcardImage> ctl = Robolectric.buildActivity(ABizcardImage.class, in).setup();
        ABizcardImage img = ctl.get();
        img.findViewById(R.id.bizcard_image_commonly).performClick();
        assertTrue(BizcardManager.get(ctx()).isCommonly(id));
        ((EditText) img.findViewById(R.id.bizcard_image_note)).setText("old friend");
        ctl.pause().resume();
        assertEquals("old friend", BizcardManager.get(ctx()).getBizcardById(id + "").note);

        // ID cards carry no phone, mail or web field: only the map action has entries
        assertFalse(img.findViewById(R.id.bizcard_image_tel).isEnabled());
        img.findViewById(R.id.bizcard_image_address).performClick();
        ListView entries = ReflectionHelpers.getField(img, "mAddressListView");
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.field_adapter_view).performClick();
        assertEquals("geo:0,0?q=" + Uri.encode("北京市东城区"), shadowOf(img).getNextStartedActivity().getDataString());

        img.findViewById(R.id.bizcard_image_share).performClick();
        assertEquals("image/jpeg", shadowOf(img).getNextStartedActivity().getType());
        LinearLayout options = (LinearLayout) ((PopupWindow) ReflectionHelpers.getField(img, "mMoreOption")).getContentView();
        options.findViewById(R.id.bizcard_image_option_share).performClick();
        shadowOf(dialog()).clickOnItem(1);
        Intent vcard = next(img);
        assertEquals("application/octet-stream", vcard.getType());
        File vcf = new File(((android.net.Uri) vcard.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(new String(Files.readAllBytes(vcf.toPath()), StandardCharsets.UTF_8).contains("Sun Qi"));

        img.findViewById(R.id.bizcard_image_edit).performClick();
        assertEquals(ABizcardEdit.class, classOf(shadowOf(img).getNextStartedActivityForResult().intent));
        img.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(102, shadowOf(img).getResultCode());
        assertTrue(shadowOf(img).getResultIntent().getBooleanExtra("isGroupModify", false));

        img = Robolectric.buildActivity(ABizcardImage.class, in).setup().get();
        String image = BizcardManager.get(ctx()).getBizcardById(id + "").imagePath;
        options = (LinearLayout) ((PopupWindow) ReflectionHelpers.getField(img, "mMoreOption")).getContentView();
        options.findViewById(R.id.bizcard_image_option_delete).performClick();
        press(img, DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, shadowOf(img).getResultCode());
        assertFalse(stored(id + "") || new File(image).exists());
    }

    @Test
    public void recognizeBatchSavesDraftsAndOpensTheBatchEditor() throws Exception {
        picture("m1.jpg", "1=张三\n");
        picture("m2.jpg", "1=李四\n6=北京市东城区\n");
        ArrayList<String> names = new ArrayList<>(Arrays.asList("m1.jpg", "m2.jpg"));
        Intent in = new Intent(ctx(), ARecognize.class).putExtra("recoType", 2).putStringArrayListExtra("imagesName", names);
        ActivityController<ARecognize> first = Robolectric.buildActivity(ARecognize.class, in).setup();
        Activity reco = first.get();
        Intent multi = next(reco);
        assertEquals(AMultiBizcardEdit.class, classOf(multi));
        assertEquals(names, multi.getStringArrayListExtra("imagesName"));
        ArrayList<String> ids = multi.getStringArrayListExtra("bizIds");
        assertEquals(2, ids.size());
        Bizcard second = BizcardManager.get(ctx()).getBizcardById(ids.get(1));
        assertEquals(0, second.isValid);
        assertEquals("北京市东城区", second.fields.get(1).value);
        assertEquals(App.getImagePath("m2.jpg"), second.imagePath);

        // a blurred picture waits for the user; Back then cancels and drops the batch's drafts
        first.destroy();
        picture("m3.jpg", "1=王五\n");
        picture("m4.jpg", "blur\n1=赵六\n");
        in.putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("m3.jpg", "m4.jpg")));
        reco = Robolectric.buildActivity(ARecognize.class, in).setup().get();
        until(reco, () -> dialog() != null);
        assertEquals(ctx().getString(R.string.bcr_blur_question), shadowOf(dialog()).getMessage());
        reco.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        until(reco, reco::isFinishing);
        assertEquals(104, shadowOf(reco).getResultCode());
        assertEquals(2, DatabaseUtils.queryNumEntries(BizcardManager.get(ctx()).getReadableDatabase(), "t_bizcard"));
        Activity cancelled = reco;
        until(cancelled, () -> ReflectionHelpers.getField(cancelled, "mOcrEngine") == null);

        // an image of the batch that cannot be read ends it: the card saved before is dropped
        new File(App.getImagePath("m4.jpg")).delete();       // the stand-in engine tells pictures by their bytes
        picture("m5.jpg", "1=钱七\n");
        in.putStringArrayListExtra("imagesName", new ArrayList<>(Arrays.asList("m5.jpg", "gone.jpg")));
        Activity failed = Robolectric.buildActivity(ARecognize.class, in).setup().get();
        until(failed, failed::isFinishing);
        assertEquals(104, shadowOf(failed).getResultCode());
        assertEquals(ctx().getString(R.string.bcr_reco_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DatabaseUtils.queryNumEntries(BizcardManager.get(ctx()).getReadableDatabase(), "t_bizcard"));
        until(failed, () -> ReflectionHelpers.getField(failed, "mOcrEngine") == null);
    }

    static AMultiBizcardEdit batch(ArrayList<String> ids) {
        ArrayList<String> names = new ArrayList<>();
        for (String id : ids) {
            names.add(new File(BizcardManager.get(ctx()).getBizcardById(id).imagePath).getName());
        }
        Intent in = new Intent(ctx(), AMultiBizcardEdit.class).putStringArrayListExtra("bizIds", ids)
                .putStringArrayListExtra("imagesName", names);
        return Robolectric.buildActivity(AMultiBizcardEdit.class, in).setup().get();
    }

    @Test
    public void batchEditorStepsSavesOneDeletesOneAndSavesAll() throws Exception {
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        String a = addCard("A", 0) + "", b = addCard("Bb", 0) + "", none = addCard("", 0) + "";
        AMultiBizcardEdit multi = batch(new ArrayList<>(Arrays.asList(a, b, none)));
        TextView indicator = multi.findViewById(R.id.bizcard_edit_indicator);
        assertEquals("1/3", indicator.getText().toString());
        multi.findViewById(R.id.bizcard_edit_next).performClick();
        assertEquals("2/3", indicator.getText().toString());
        multi.findViewById(R.id.bizcard_edit_previous).performClick();
        assertEquals("1/3", indicator.getText().toString());

        EditText note = multi.findViewById(R.id.bizcard_edit_note_field);
        note.setText("met at the fair");
        note.getOnFocusChangeListener().onFocusChange(note, false);   // the note's own id
        multi.findViewById(R.id.bizcard_edit_save).performClick();
        // the save thread opens and closes the card store: read it once the thread has finished
        until(multi, () -> ctx().getString(R.string.g_saveFinish).equals(ShadowToast.getTextOfLatestToast()));
        Bizcard saved = BizcardManager.get(ctx()).getBizcardById(a);
        assertTrue(saved.contactId > 0);
        assertEquals(1, saved.isValid);
        assertEquals("met at the fair", saved.note);
        assertEquals(1, LimitCfg.getSaveCount(ctx()));

        multi.findViewById(R.id.bizcard_edit_save_all).performClick();
        assertEquals(ctx().getString(R.string.g_strokeSaveAllWarn, 3), ShadowToast.getTextOfLatestToast());
        multi.findViewById(R.id.bizcard_edit_next).performClick();
        multi.findViewById(R.id.bizcard_edit_next).performClick();
        multi.findViewById(R.id.bizcard_edit_delete).performClick();
        press(multi, DialogInterface.BUTTON_POSITIVE);
        assertFalse("an unsaved card is deleted", stored(none));
        assertEquals("2/2", indicator.getText().toString());

        LimitCfg.setSaveCount(ctx(), 30);   // the unsaved cards count against the save limit
        multi.findViewById(R.id.bizcard_edit_save_all).performClick();
        assertEquals(ctx().getString(R.string.g_remainCountTip, 0), shadowOf(dialog()).getMessage());
        LimitCfg.setSaveCount(ctx(), 1);
        multi.findViewById(R.id.bizcard_edit_save_all).performClick();
        until(multi, multi::isFinishing);
        assertEquals(2, BizcardManager.get(ctx()).getAllBizcards(4).size());
        assertEquals(2, LimitCfg.getSaveCount(ctx()));
    }

    @Test
    public void batchEditorBackAndDeleteAllDropUnsavedCards() throws Exception {
        String a = addCard("A", 0) + "", b = addCard("Bb", 0) + "";
        AMultiBizcardEdit multi = batch(new ArrayList<>(Arrays.asList(a, b)));
        assertTrue(multi.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(multi.isFinishing());
        assertEquals(ctx().getString(R.string.g_remind), shadowOf(dialog()).getTitle());
        press(multi, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(multi.isFinishing());
        assertFalse(stored(a) || stored(b));

        String c = addCard("Ccc", 0) + "";
        multi = batch(new ArrayList<>(Arrays.asList(c)));
        multi.findViewById(R.id.bizcard_edit_delete_all).performClick();
        press(multi, DialogInterface.BUTTON_POSITIVE);
        assertTrue(multi.isFinishing());
        assertFalse(stored(c));
    }
}
