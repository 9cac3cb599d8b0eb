package cn.com.obmenix.pdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.com.obmenix.pdk.exception.PstoreException;

@RunWith(RobolectricTestRunner.class)
public class LinkToAppsTest {
    private static final String PKG = "com.example.work";
    private static final List<String> got = new ArrayList<>();

    static final LinkToApps.OnLinkAppReturnListener links = new LinkToApps.OnLinkAppReturnListener() {
        public void onComplete(Bundle values) { got.add("complete:" + (values == null ? null : values.getString("answer"))); }
        public void onCancel() { got.add("cancel"); }
        public void onError(PstoreException error) { got.add("error:" + error.getMessage()); }
    };
    static final LinkToCheckApps.OnCheckedListener checks = new LinkToCheckApps.OnCheckedListener() {
        public void onComplete(Bundle data) { got.add("complete:" + (data == null ? null : data.getString("answer"))); }
        public void onCancel() { got.add("cancel"); }
        public void onError(PstoreException exception) { got.add("error:" + exception.getMessage()); }
    };

    /** A support Fragment that routes its results to the SDK, as a calling app does. */
    public static class V4Fragment extends android.support.v4.app.Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode < 2000) LinkToCheckApps.onActivityResult(requestCode, resultCode, data, checks);
            else LinkToApps.onActivityResult(requestCode, resultCode, data, links);
        }
    }

    private FragmentActivity activity;
    private ShadowActivity shadow;
    private android.app.Fragment fragment = new android.app.Fragment();
    private V4Fragment v4 = new V4Fragment();

    @Before
    public void setUp() {
        got.clear();
        shadowOf(Pstore.context()).checkActivities(true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadow = shadowOf(activity);
        activity.getFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        activity.getSupportFragmentManager().beginTransaction().add(v4, "v4").commitNow();
    }

    private static void installHandlers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        for (LinkToApps.Scheme scheme : LinkToApps.Scheme.values()) filter.addDataScheme(scheme.getValue());
        filter.addDataScheme(LinkToCheckApps.SCHEME_CHECK);
        Pstore.installApp(PKG, PKG + ".LinkActivity", filter);
    }

    private ShadowActivity.IntentForResult started() {
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void opensWorkAppsByScheme_andRoutesTheirResults() {
        installHandlers();
        assertTrue(LinkToApps.linkToWarningApp(activity, PKG, "7", "t1", links));
        ShadowActivity.IntentForResult warning = started();
        assertEquals("warning://" + PKG + "?id=7&title=t1", warning.intent.getDataString());
        assertEquals(2000, warning.requestCode);
        Bundle params = LinkToApps.ParseInApps.parseParams(warning.intent);
        assertEquals("7", params.getString("id"));
        assertEquals("t1", params.getString("title"));

        assertTrue(LinkToApps.linkToRichScanApp(fragment, PKG, links));
        ShadowActivity.IntentForResult scan = started();
        assertEquals("rich_scan://" + PKG, scan.intent.getDataString());
        assertEquals(3001, scan.requestCode);

        assertTrue(LinkToApps.linkToTodoApp(v4, PKG, "8", "t2", links));
        ShadowActivity.IntentForResult todo = started();
        assertEquals(2002, todo.requestCode & 0xffff);
        shadow.receiveResult(todo.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "done"));
        LinkToApps.linkToTodoApp(v4, PKG, "8", "t2", links);
        shadow.receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        LinkToApps.onActivityResult(2000, Activity.RESULT_OK, new Intent().putExtra("error", new PstoreException("refused")), links);
        LinkToApps.onActivityResult(2000, Activity.RESULT_OK, null, links);
        // a result for one of the host's own requests reaches no listener
        LinkToApps.onActivityResult(7, Activity.RESULT_OK, null, links);
        assertEquals("[complete:done, cancel, error:refused, complete:null]", got.toString());
    }

    @Test
    public void opensTheCheckApp_andRoutesItsResults() {
        installHandlers();
        assertTrue(LinkToCheckApps.linkToPersonCheckApps(activity, "320102199001011234", checks));
        ShadowActivity.IntentForResult person = started();
        assertEquals(1000, person.requestCode);
        Bundle params = LinkToCheckApps.ParseInCheckApps.parseParams(person.intent);
        assertEquals("person", params.getString("host"));
        assertEquals("320102199001011234", params.getString("idcard"));

        assertTrue(LinkToCheckApps.linkToVehicleCheckApps(fragment, "A12345", "02", "VIN01", checks));
        params = LinkToCheckApps.ParseInCheckApps.parseParams(started().intent);
        assertEquals("vehicle", params.getString("host"));
        assertEquals("02", params.getString("lpt"));
        assertEquals("VIN01", params.getString("vin"));

        assertTrue(LinkToCheckApps.linkToVehicleCheckApps(v4, "A12345", "02", "VIN01", checks));
        ShadowActivity.IntentForResult vehicle = started();
        shadow.receiveResult(vehicle.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "clean"));
        LinkToCheckApps.linkToVehicleCheckApps(v4, "A12345", "02", "VIN01", checks);
        shadow.receiveResult(started().intent, Activity.RESULT_OK, new Intent().putExtra("error", new PstoreException("no record")));
        LinkToCheckApps.onActivityResult(1000, Activity.RESULT_CANCELED, null, checks);
        LinkToCheckApps.onActivityResult(1000, Activity.RESULT_OK, null, checks);
        assertEquals("[complete:clean, error:no record, cancel, complete:null]", got.toString());
    }

    @Test
    public void noAppHandlesTheLink() {
        assertFalse(LinkToApps.linkToNearbyApp(activity, PKG, links));
        assertFalse(LinkToApps.linkToSearchApp(v4, PKG, links));
        assertFalse(LinkToCheckApps.linkToPersonCheckApps(fragment, "320102199001011234", checks));
        assertEquals("[error:未找到匹配<nearby://" + PKG + ">的页面, error:未找到匹配<search://" + PKG
                + ">的页面, error:终端中未注册任何\"核查\"应用]", got.toString());
    }
}
