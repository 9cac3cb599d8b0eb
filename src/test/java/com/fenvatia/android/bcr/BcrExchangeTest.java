package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.Backup;
import com.fenvatia.android.bcr.other.BizcardProvider;
import com.fenvatia.android.bcr.stub.ContactsStandIn;
import com.fenvatia.android.bcr.vo.BizGroup;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardList;
import com.fenvatia.android.bcr.vo.Group;
import com.telvanex.webview.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 3-5: content provider, backup/restore, CSV, vCard and contacts export. */
public class BcrExchangeTest extends BcrTestBase {

    @Test
    public void providerListsSavedCards() {
        bm.addBizcard(card("张三", null, null));
        bm.addBizcard(card("李四", null, null));
        Bizcard mine = card("我", null, null);
        mine.type = 1;
        bm.addBizcard(mine);
        Bizcard unsaved = card("未存", null, null);
        unsaved.isValid = 0;
        bm.addBizcard(unsaved);
        Robolectric.setupContentProvider(BizcardProvider.class, "scan.bcr");

        Cursor list = app.getContentResolver().query(Uri.parse("content://scan.bcr/bizcard/list"), null, null, null, null);
        ArrayList<String> names = new ArrayList<>();
        while (list.moveToNext()) names.add(list.getString(list.getColumnIndex("DISPLAY_NAME")));
        list.close();
        assertEquals(2, names.size());
        assertTrue(names.containsAll(Arrays.asList("张三", "李四")));
        Cursor count = app.getContentResolver().query(Uri.parse("content://scan.bcr/bizcard/count"), null, null, null, null);
        assertEquals(2, count.getCount());
        count.close();
        assertNull(app.getContentResolver().query(Uri.parse("content://scan.bcr/other"), null, null, null, null));
    }

    @Test
    public void backupAndRestore() throws Exception {
        long id = bm.addBizcard(card("张三", "北京市海淀区", null));
        bm.setImageDegress(id, 270);
        Group g = new Group();
        g.name = "同事";
        g.isValid = 1;
        g.id = bm.addGroup(g);
        bm.addBizGroup(new ArrayList<>(Arrays.asList(new BizGroup(id, g.id))), id);

        String bak = Backup.doExport(app);
        assertNotNull(bak);
        String path = App.SDCARD_ROOT_PATH + "/" + bak;

        // changed in between: renamed, one more card, group removed
        Bizcard c = bm.getBizcardById("" + id);
        c.fields.get(0).value = "张四";
        bm.updateBizcard(c);
        bm.addBizcard(card("李四", null, null));
        bm.deleteGroup(g);

        assertTrue(Backup.doImport(app, path));
        BizcardList all = bm.getAllBizcards(1);
        assertEquals(1, all.size());
        assertEquals("张三", all.get(0).displayName);
        assertEquals(270, all.get(0).imageDegrees);
        assertEquals(2, all.get(0).fields.size());
        assertEquals(1, bm.getBizcardsByGroup(g.id, 1).size());
        assertTrue(bm.groupExists("同事"));
        assertFalse(new File(App.SDCARD_ROOT_PATH + "/bcr_tmp").exists());

        // v1 (not a zip: a record count and unknown records) and v2 (bcr.db, unknown columns)
        // cannot be read: the store is kept, with its document groups
        File v1 = new File(App.SDCARD_ROOT_PATH, "old.bak");
        Files.write(v1.toPath(), new byte[] {3, 0, 0, 0, 1, 2, 3});
        assertTrue(Backup.doImport(app, v1.getPath()));
        File db = new File(App.SDCARD_ROOT_PATH, "bcr.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
        old.execSQL("CREATE TABLE bizcard (ID INTEGER, NAME VARCHAR)");
        old.execSQL("INSERT INTO bizcard VALUES (1, '王五')");
        old.close();
        File v2 = new File(App.SDCARD_ROOT_PATH, "v2.bak");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(v2))) {
            zos.putNextEntry(new ZipEntry("bcr.db"));
            zos.write(Files.readAllBytes(db.toPath()));
        }
        assertTrue(Backup.doImport(app, v2.getPath()));
        assertEquals("张三", bm.getAllBizcards(1).get(0).displayName);
        assertEquals("身份证", bm.getBizEditGroups().get(2).name);

        // a zip of no known version (neither bcr.db nor bcr.db2) is no backup: not "restore ok"
        File other = new File(App.SDCARD_ROOT_PATH, "other.bak");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(other))) {
            zos.putNextEntry(new ZipEntry("notes.txt"));
            zos.write("x".getBytes());
        }
        assertFalse(Backup.doImport(app, other.getPath()));
        assertEquals("张三", bm.getAllBizcards(1).get(0).displayName);
    }

    @Test
    public void csvVCardAndContacts() throws Exception {
        Bizcard b = card("张三", "北京市海淀区", "110101199001011234");
        b.note = "备忘";
        long id = bm.addBizcard(b);
        bm.addBizcard(card("李四", "上海市", null));
        Bizcard saved = bm.getBizcardById("" + id);

        String one = saved.exportCSV();
        String csv = new String(Files.readAllBytes(new File(App.SDCARD_ROOT_PATH, one).toPath()), Charset.forName("GBK"));
        assertTrue(csv, csv.startsWith("姓名,单位,") && csv.contains("张三,,,,,,,,,北京市海淀区,,,备忘,"));
        BizcardList in = Bizcard.importCSV(App.SDCARD_ROOT_PATH + "/" + one);
        assertEquals(1, in.size());
        assertEquals("张三", in.get(0).fields.get(0).value);
        assertEquals("北京市海淀区", in.get(0).fields.get(1).value);
        assertEquals("备忘", in.get(0).note);
        // the main screen: a checked card's CSV holds that card alone, importing it adds it again
        AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        ListView cards = main.findViewById(R.id.main_list);
        int zhang = "张三".equals(cards.getAdapter().getItem(0)) ? 0 : 1;
        BcrScreensTest.longPress(cards, zhang);
        BcrScreensTest.menu(main, R.string.bcr_main_export_csv);
        String list = App.SDCARD_ROOT_PATH + "/" + ShadowToast.getTextOfLatestToast().toString().replaceAll(".* ", "");
        assertEquals(1, Bizcard.importCSV(list).size());
        assertEquals("张三", Bizcard.importCSV(list).get(0).fields.get(0).value);
        String root = App.SDCARD_ROOT_PATH;
        App.SDCARD_ROOT_PATH = list;                          // a file: no export can be written below it
        try {
            BcrScreensTest.menu(main, R.string.bcr_main_export_csv);
            assertEquals(app.getString(R.string.bcr_export_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            App.SDCARD_ROOT_PATH = root;
        }
        Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
        BcrScreensTest.menu(main, R.string.g_exportContacts);
        long raw = bm.getBizcardById("" + id).contactId;
        assertTrue(raw > 0);
        assertEquals(-1, bm.getBizcardById("" + (id + 1)).contactId);
        BcrScreensTest.menu(main, R.string.bcr_main_import_csv);
        Intent browse = shadowOf(main).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[] {"csv", "CSV"}, browse.getStringArrayExtra("suffix"));
        shadowOf(main).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file_path", list));
        assertEquals(3, cards.getCount());
        LimitCfg.addSaveCount(app, 29);                      // the import counted 1: no save is left
        shadowOf(main).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("file_path", list));
        assertEquals(3, cards.getCount());
        assertEquals(app.getString(R.string.bcr_save_limit), ShadowToast.getTextOfLatestToast());

        String vcf = new String(Files.readAllBytes(new File(App.getVCardDir(), saved.exportVCard()).toPath()), "UTF-8");
        assertTrue(vcf, vcf.contains("FN;CHARSET=UTF-8:张三\r\n") && vcf.contains("ADR;CHARSET=UTF-8;TYPE=WORK:;北京市海淀区;;;;;"));
        assertEquals(vcf, saved.getVCardContent());
        BcrScreensTest.menu(main, R.string.bcr_main_export_vcard);
        String all = new String(Files.readAllBytes(new File(App.getVCardDir(),
                ShadowToast.getTextOfLatestToast().toString().replaceAll(".* ", "")).toPath()), "UTF-8");
        assertTrue(all.contains("FN;CHARSET=UTF-8:李四") && all.split("FN;CHARSET=UTF-8:张三").length == 3);
        assertEquals("张三 110101199001011234 ", saved.getSendToMessage(app));

        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        Cursor name = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data3", "data2"},
                "raw_contact_id=" + raw + " AND mimetype='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);
        assertTrue(name.moveToFirst());
        assertEquals("张", name.getString(0));
        assertEquals("三", name.getString(1));
        name.close();
        saved = bm.getBizcardById("" + id);
        saved.fields.get(1).value = "天津市";
        assertEquals(raw, saved.insertContacts(activity));
        Cursor street = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] {"data4"},
                "raw_contact_id=" + raw + " AND mimetype='" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'", null, null);
        assertEquals(1, street.getCount());
        street.moveToFirst();
        assertEquals("天津市", street.getString(0));
        street.close();
    }
}
