package com.fenvatia.android.bcr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.config.LimitCfg;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.receiver.InstallReceiver;
import com.fenvatia.android.bcr.register.RegTip;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.stub.BcrServers;
import com.fenvatia.android.bcr.task.DownloadTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** Job 6: the save limit, its download credit and the registration key check. */
public class BcrLimitTest extends BcrTestBase {

    private void download(String pkg, byte[] apk, long crc) throws Exception {
        new DownloadTask(app).execute(pkg, pkg, "7", String.valueOf(crc)).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    private String tryKey(Activity a, String code, String key) {
        RegTip.processSingleTip(a, code);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(key);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void limitCreditAndKey() throws Exception {
        LimitCfg.addSaveCount(app, 29);
        assertTrue(LimitCfg.haveSave(app));
        assertFalse(LimitCfg.haveSave(app, 2));
        LimitCfg.addSaveCount(app);
        assertFalse(LimitCfg.haveSave(app));
        assertEquals(0, LimitCfg.remainCount(app));

        BcrServers s = BcrServers.start();
        try {
            byte[] bad = "not the published apk".getBytes();
            s.apks.put("com.example.bad", bad);
            download("com.example.bad", bad, 12345);          // CRC32 mismatch: no credit
            assertFalse(new File(app.getCacheDir(), "com.example.bad.apk").exists());
            for (int i = 0; i < 3; i++) {
                assertFalse(LimitCfg.haveSave(app));
                byte[] apk = ("apk " + i).getBytes();
                String pkg = "com.example.app" + i;
                s.apks.put(pkg, apk);
                CRC32 crc = new CRC32();
                crc.update(apk);
                download(pkg, apk, crc.getValue());
                assertEquals(LimitCfg.APP_STATUS_INSTALLED, LimitCfg.getAppStatus(app, pkg));
            }
            download("com.example.app0", "apk 0".getBytes(), 0);  // reinstall: counted once
        } finally {
            s.stop();
        }
        assertEquals(3, LimitCfg.getDownloadCount(app));
        assertTrue(LimitCfg.haveSave(app));
        assertFalse(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        // registration: without a device code nothing unlocks, not even a stored key
        LimitCfg.setDownloadCount(app, 0);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(Register.getDeviceId());
        assertEquals(app.getString(com.telvanex.webview.R.string.bcr_reg_no_code), tryKey(a, null, "123456"));
        Setting.setLicense("123456");
        assertFalse(Setting.isUnlock());
        Setting.setLicense("");

        // with a device code, a wrong key is refused and nothing is stored
        App.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        RegTip.setreg();
        String code = Register.getDeviceId();
        assertEquals("860000000000001", code);
        assertEquals(app.getString(com.telvanex.webview.R.string.bcr_reg_fail), tryKey(a, code, "123456"));
        assertFalse(Setting.isUnlock());
        assertEquals("", app.getSharedPreferences(Setting.SETTING_CFG, 0).getString("license", ""));
        assertFalse(LimitCfg.haveSave(app));
    }
}
