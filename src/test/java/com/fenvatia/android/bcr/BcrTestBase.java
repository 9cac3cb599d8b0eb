package com.fenvatia.android.bcr;

import android.app.Application;

import com.fenvatia.android.bcr.base.App;
import com.fenvatia.android.bcr.deprecated.BizcardManagerOld;
import com.fenvatia.android.bcr.other.BizcardManager;
import com.fenvatia.android.bcr.other.Setting;
import com.fenvatia.android.bcr.register.Register;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test gets a new app and data dir: the card reader's per-process singletons start over. */
@RunWith(RobolectricTestRunner.class)
public abstract class BcrTestBase {
    protected Application app;
    protected BizcardManager bm;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(BizcardManager.class, "mDBHandler", null);
        setStatic(BizcardManagerOld.class, "mDBHandler", null);
        setStatic(App.class, "mContext", null);
        for (String f : new String[] {"mDeviceId", "mWifiMAC", "wifiManager"}) {
            setStatic(Register.class, f, null);
        }
        emptyStorage();
        Setting.load(app);
        bm = BizcardManager.get(app);
    }

    /** The storage root is fixed once per process (App, ZipUtil): each test starts with it empty. */
    static void emptyStorage() {
        delete(new java.io.File(App.getAppPath()));
        // as App's static set-up makes them
        new java.io.File(App.FIELD_DIR).mkdirs();
        App.getImagesDir();
        App.getThumbsDir();
        App.getIconsDir();
        App.getVCardDir();
    }

    private static void delete(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) {
            for (java.io.File c : children) delete(c);
        }
        f.delete();
    }

    static void setStatic(Class<?> c, String field, Object value) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** An ID card: name, address and ID number. */
    static Bizcard card(String name, String address, String idNo) {
        Bizcard b = new Bizcard();
        b.isValid = 1;
        b.fields.add(new Field(1, name));
        if (address != null) b.fields.add(new Field(6, address));
        if (idNo != null) b.fields.add(new Field(3, idNo));
        return b;
    }
}
