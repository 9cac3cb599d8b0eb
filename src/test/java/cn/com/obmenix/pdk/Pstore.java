package cn.com.obmenix.pdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

import cn.com.obmenix.provider.PstoreContract;
import cn.com.obmenix.pstore.PstoreProvider;

/** Test set-up shared by the SDK's tests: the pstore provider, the pstore app, waiting for AsyncTasks. */
public class Pstore {
    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void registerProvider() {
        Robolectric.setupContentProvider(PstoreProvider.class, PstoreContract.AUTHORITY);
    }

    /** Inserts a row given as column, value, column, value... */
    public static void row(Uri table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        context().getContentResolver().insert(table, values);
    }

    /** Installs an app with an activity that handles the given intent filter. */
    public static void installApp(String pkg, String activity, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName cn = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(cn);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** The pstore app with its launcher MainActivity and its SsoActivity. */
    public static void installPstore() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        installApp("cn.com.obmenix.pstore", "cn.com.obmenix.activity.MainActivity", launcher);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("cn.com.obmenix.pstore", "cn.com.obmenix.activity.SsoActivity"));
    }

    /** Runs the main looper until the condition holds (AsyncTasks work on background threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
