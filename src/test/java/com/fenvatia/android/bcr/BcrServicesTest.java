package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.base.BaseActivity;
import com.fenvatia.android.bcr.config.PimConfig;
import com.fenvatia.android.bcr.other.UpdateManager;
import com.fenvatia.android.bcr.receiver.DownloadReceiver;
import com.fenvatia.android.bcr.stub.BcrServers;
import com.fenvatia.scan.idcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Jobs 7-8: usage statistics, update check, download notification, PIM account, migration. */
public class BcrServicesTest extends BcrTestBase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statisticsWrittenAndUploaded() throws Exception {
        BaseActivity act = Robolectric.buildActivity(BaseActivity.class).setup().get();
        act.addFirstAction("拍照");
        act.addFirstAction("again");
        act.addAction(1092, null);
        File dir = app.getFilesDir();
        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()));
        String text = new String(Files.readAllBytes(today.toPath()), "UTF-8");
        assertTrue(text, text.startsWith("<o><s>1010</s><d>拍照</d>") && text.contains("<o><s>1</s><d>1092</d>"));
        assertFalse(text.contains("again"));

        Files.write(new File(dir, "20200101").toPath(), "<o><s>1</s><d>old</d></o>\n".getBytes());
        Files.write(new File(dir, "error_1").toPath(), "<o><s>1</s><d>retry</d></o>".getBytes());
        Files.write(new File(dir, "notes.txt").toPath(), "not an action file".getBytes());
        BcrServers s = BcrServers.start();
        try {
            Robolectric.buildActivity(AMain.class).setup();
            List<String> got = s.posted("/bcr/stats");
            for (int i = 0; i < 100 && (got.size() < 2 || new File(dir, "error_1").exists()); i++) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(got.toString(), got.contains("<m><o><s>1</s><d>old</d></o></m>")
                    && got.contains("<m><o><s>1</s><d>retry</d></o></m>"));
            assertEquals(2, got.size());
        } finally {
            s.stop();
        }
        assertFalse(new File(dir, "20200101").exists());
        assertTrue(new File(dir, "notes.txt").exists());   // only action files
        assertTrue(today.exists());
    }

    @Test
    public void updateNotificationPimAndMigration() throws Exception {
        BcrServers s = BcrServers.start();
        try {
            s.versions.put("com.other", "9");
            s.versions.put(app.getPackageName(), "2");
            assertTrue(UpdateManager.checkUpdate(app));
            s.versions.put(app.getPackageName(), "1");
            assertFalse(UpdateManager.checkUpdate(app));
            s.versions.put(app.getPackageName(), null);        // name is the last token
            assertFalse(UpdateManager.checkUpdate(app));

            // each start of the main screen makes the PIM account when there is none
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Robolectric.buildActivity(AMain.class).setup();
            Robolectric.buildActivity(AMain.class).setup();
            assertEquals(1, s.pimUsers.size());
            String user = PimConfig.getUserName(app);
            assertEquals(s.pimUsers.get(user), PimConfig.getPassword(app));
        } finally {
            s.stop();
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(DownloadReceiver.ACTION_DOWNLOAD).setPackage(app.getPackageName())
                .putExtra("appName", "名片王").putExtra("packageName", "com.x").putExtra("id", 7)
                .putExtra("max", 200).putExtra("progress", 50).putExtra("apkPath", "/tmp/com.x.apk");
        app.sendBroadcast(i);
        idle();
        Notification n = shadowOf(nm).getNotification("com.x", 7);
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("25%", ((TextView) v.findViewById(R.id.notification_download_progress_percent)).getText().toString());
        assertEquals("名片王", ((TextView) v.findViewById(R.id.notification_download_title)).getText().toString());
        app.sendBroadcast(i.putExtra("progress", 200).putExtra("succeed", true));
        idle();
        n = shadowOf(nm).getNotification("com.x", 7);
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        assertEquals(View.VISIBLE, n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_download_done).getVisibility());
        app.sendBroadcast(i.putExtra("exit", true));
        idle();
        assertNull(shadowOf(nm).getNotification("com.x", 7));
        assertEquals("名片王  下载失败", ShadowToast.getTextOfLatestToast());

        // migration: the old tables' columns are unknown, so nothing is added, and the old
        // store is removed; an hcbcr.ncd with records cannot be read at all
        bm.addBizcard(card("张三", null, null));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("bcr.db"), null);
        old.execSQL("CREATE TABLE bizcard (ID INTEGER, NAME VARCHAR)");
        old.execSQL("INSERT INTO bizcard VALUES (1, '王五')");
        old.close();
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AMain main = Robolectric.buildActivity(AMain.class).setup().get();
        ListView list = main.findViewById(R.id.main_list);
        assertEquals(1, list.getCount());
        bm.addBizcard(card("李四", null, null));     // listed once the migration's end reloads the list
        tasks.forEach(Runnable::run);
        idle();
        assertEquals(2, list.getCount());
        assertFalse(app.getDatabasePath("bcr.db").exists());
        Files.write(new File(App.getOldDatabasePath()).toPath(), new byte[] {2, 0, 0, 0, 9, 9});
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(AMain.class).setup();
        idle();
        assertEquals("数据升级失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(App.getOldDatabasePath()).exists());
        assertEquals(2, bm.getAllBizcards(1).size());
    }
}
