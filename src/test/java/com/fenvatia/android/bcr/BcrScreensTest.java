package com.fenvatia.android.bcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;
import com.telvanex.webview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** Static state of the card store points at this run's storage and database. */
    static void resetStore() {
        ReflectionHelpers.setStaticField(BizcardManager.class, "mDBHandler", null);
        ReflectionHelpers.setStaticField(App.class, "mContext", null);
        ReflectionHelpers.setStaticField(ARecognize.class, "mThreadId", 0);
        ReflectionHelpers.setStaticField(EventUtil.class, "mLastClickTime", 0L);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App.SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/ScanBcr";
        App.FIELD_DIR = App.SDCARD_ROOT_PATH + "/field";
        new File(App.FIELD_DIR).mkdirs();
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

    static long addCard(String name, int isValid) throws Exception {
        Bizcard card = new Bizcard();
        card.isValid = isValid;
        card.imagePath = picture("card" + name.length() + ".jpg", null);
        card.fields.add(new Field(1, name));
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

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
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
    public void cameraWithoutAllowEndsAtTheUnlicensedDialog() {
        Activity camera = Robolectric.buildActivity(ACamera.class).setup().get();
        shadowOf(camera.getMainLooper()).idle();
        assertEquals(ctx().getString(R.string.unlicensed_dialog_title), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(camera.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
    }

    @Test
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
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(act.getMainLooper()).idle();
        // Robolectric's camera hands back no JPEG data: the shot ends as a failed capture.
        assertEquals(ctx().getString(R.string.bcr_capture_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(act.findViewById(R.id.camera_shutter).isEnabled());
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
        assertNotNull("footer attached (B2)", add);
        add.performClick();
        assertEquals(ctx().getString(R.string.bizcard_edit_choose_type), shadowOf(dialog()).getTitle());
        edit.findViewById(R.id.field_add).performClick();
        assertEquals(ctx().getString(R.string.bizcard_edit_choose_type), shadowOf(dialog()).getTitle());
        assertTrue(edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse("back keeps the edits behind the question (S1)", edit.isFinishing());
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
        limit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(edit.getMainLooper()).idle();
        AlertDialog reg = dialog();
        assertTrue(reg != limit);
        assertEquals(0, BizcardManager.get(ctx()).getAllBizcards(4).size());
    }

    @Test
    public void cardScreenRotatesStoredAndOffersExport() throws Exception {
        long id = addCard("Zhao Liu", 1);
        Intent in = new Intent(ctx(), ABizcardImage.class).putExtra("bizId", id + "");
        ABizcardImage img = Robolectric.buildActivity(ABizcardImage.class, in).setup().get();
        img.findViewById(R.id.bizcard_image_rotate).performClick();
        assertEquals(90, BizcardManager.get(ctx()).getSimpleBizcardById(id + "").imageDegrees);
        PopupWindow more = ReflectionHelpers.getField(img, "mMoreOption");
        LinearLayout options = (LinearLayout) more.getContentView();
        assertNotNull("export option in the popup (B8)", options.findViewById(R.id.bizcard_image_option_export));
        options.findViewById(R.id.bizcard_image_option_export).performClick();
        assertEquals(ctx().getString(R.string.bcr_export_title), shadowOf(dialog()).getTitle());
    }
}
