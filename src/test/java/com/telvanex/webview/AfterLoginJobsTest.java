package com.telvanex.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.amap.restapi.GaodeServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.telvanex.webview.coord.CoordService;
import com.telvanex.webview.entity.NativeFormCache;
import com.telvanex.webview.map.Marker;
import com.telvanex.webview.map.RequestMarkers;
import com.telvanex.webview.observer.login.RequestUserInfo;
import com.telvanex.webview.server.AppServer;

import cn.bluemobi.dylan.step.step.service.StepService;
import cn.com.obmenix.provider.PstoreContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The jobs the main screen starts after login (observers of LoginManager), against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainApp.GpsStatusLocationManager.class)
public class AfterLoginJobsTest {
    private MainApp run;
    private JcApplication app;
    private JsonObject data;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        run = new MainApp();
        app = MainApp.app();
        data = ReflectionHelpers.getField(run.server, "data");
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainApp.grantAll();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private void gpsFix(double lng, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private JsonObject settings() {
        return data.getAsJsonObject("users").getAsJsonObject(MainApp.SFZH).getAsJsonObject("settings");
    }

    /** Loads the login page as a browser would; the page's end notifies the login observers. */
    private static void login(STPstoreActivity a) throws Exception {
        assertEquals(200, MainApp.browse((WebView) a.findViewById(R.id.wv)));
    }

    private static JsonArray posted(AppServer.Hit hit, String param) {
        return JsonParser.parseString(hit.params.get(param)).getAsJsonArray();
    }

    @Test
    public void userInfoSetsTheTitleAndStartsTrackAndStepUploadsWithTheUsersPeriods() throws Exception {
        settings().addProperty("interval", "1");
        settings().addProperty("saveStepRecordPeriod", "1");
        settings().addProperty("uploadStepRecordsPeriod", "1");
        gpsFix(120.651, 28.012);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(counter);
        Intent step = new Intent(app, StepService.class);
        StepService steps = Robolectric.buildService(StepService.class, step).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(step, step.getComponent(), steps.onBind(step));

        STPstoreActivity a = run.launch().get();
        MainApp.await(() -> shadowOf(sm).hasListener(steps));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5000f}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{5042f}).build());
        MainApp.await(() -> Integer.valueOf(42).equals(app.getTodayStepCount()));

        login(a);
        TextSwitcher title = (TextSwitcher) a.getSupportActionBar().getCustomView();
        MainApp.await(() -> "欢迎您，张三".equals(String.valueOf(((TextView) title.getCurrentView()).getText())));
        // one-second periods from the user's settings: several posts of each kind
        MainApp.await(() -> run.server.hits("/api/common/recordTrack").size() >= 3 && run.server.hits("/api/common/recordStep").size() >= 3);

        Set<String> trackIds = new HashSet<>();
        for (AppServer.Hit h : run.server.hits("/api/common/recordTrack")) {
            assertEquals(app.getDeviceId_2(), h.params.get("imei"));
            for (JsonElement e : posted(h, "coordList")) {
                assertEquals("120.651", e.getAsJsonObject().get("lng").getAsString());
                trackIds.add(e.getAsJsonObject().get("id").getAsString());
            }
        }
        assertFalse(trackIds.isEmpty());
        List<AppServer.Hit> stepHits = run.server.hits("/api/common/recordStep");
        JsonArray stepRows = new JsonArray();
        for (AppServer.Hit h : stepHits) stepRows.addAll(posted(h, "stepRecordList"));
        assertTrue(stepRows.size() > 0);
        assertEquals(42, stepRows.get(0).getAsJsonObject().get("stepCount").getAsInt());
        // rows the server took are deleted
        MainApp.await(() -> {
            for (com.telvanex.webview.entity.CoordCache c : app.getDaoSession().getCoordCacheDao().loadAll()) {
                if (trackIds.contains(c.getId())) return false;
            }
            return true;
        });
    }

    @Test
    public void locationPollingStoresGpsFixesAndFallsBackToTheCellLocation() throws Exception {
        GaodeServer gaode = new GaodeServer();
        try {
            String[] urls = gaode.urlTemplates();
            ContentValues row = new ContentValues();
            row.put("coordinate_conversion_url", urls[0]);
            row.put("address_query_url", urls[1]);
            row.put("cell_location_url", urls[2]);
            app.getContentResolver().insert(PstoreContract.LocationInfo.CONTENT_URI, row);
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(tm).setNetworkOperator("46000");
            GsmCellLocation cell = new GsmCellLocation();
            cell.setLacAndCid(4113, 26702);
            shadowOf(tm).setCellLocation(cell);
            gaode.addCell("460,00,4113,26702", 120.702, 28.101, "浙江省温州市鹿城区");
            gpsFix(120.651, 28.012);

            STPstoreActivity a = run.launch().get();
            login(a);
            RequestUserInfo userInfo = ReflectionHelpers.getField(a, "requestUserInfo");
            MainApp.await(() -> userInfo.getCoordService() != null);
            CoordService coords = userInfo.getCoordService();
            List<String> told = Collections.synchronizedList(new ArrayList<String>());
            coords.addObserver((o, arg) -> told.add(app.getCurLocation().getGeoPoint().getLongitude() + "|" + app.getCurLocation().getCellTrackInfo()));
            MainApp.await(() -> told.contains("120.651|null"));
            boolean stored = false;
            for (com.telvanex.webview.entity.CoordCache c : app.getDaoSession().getCoordCacheDao().loadAll()) {
                stored |= c.getLng().equals("120.651") && c.getLat().equals("28.012");
            }
            assertTrue(stored);

            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            MainApp.await(() -> told.contains("120.702|浙江省温州市鹿城区"));
            assertEquals(28.101, app.getCurLocation().getGeoPoint().getLatitude(), 1e-9);
        } finally {
            gaode.stop();
        }
    }

    @Test
    public void workOrdersPostOneNotificationEachAndAFailedAnswerPostsTheErrorNotification() throws Exception {
        JsonArray orders = new JsonArray();
        for (String[] o : new String[][]{{"/workorder/view?id=7", "盗窃案待处理"}, {"/workorder/view?id=8", "走访任务"}}) {
            JsonObject w = new JsonObject();
            w.addProperty("url", o[0]);
            w.addProperty("txbt", o[1]);
            orders.add(w);
        }
        data.getAsJsonObject("workOrders").add(MainApp.SFZH, orders);
        gpsFix(120.651, 28.012);
        ActivityController<STPstoreActivity> c = run.launch();
        login(c.get());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MainApp.await(() -> shadowOf(nm).size() == 2);
        Notification second = shadowOf(nm).getNotification(1);
        assertEquals("走访任务", String.valueOf(second.extras.getCharSequence(Notification.EXTRA_TEXT)));
        c.newIntent(shadowOf(second.contentIntent).getSavedIntent());
        assertEquals("http://" + run.server.host() + "/telvanex/workorder/view?id=8&sfzh=" + MainApp.SFZH,
                shadowOf((WebView) c.get().findViewById(R.id.wv)).getLastLoadedUrl());

        data.getAsJsonObject("workOrders").add(MainApp.SFZH, new JsonPrimitive("工作指令服务维护中"));
        c.get().loginManager.login();
        login(c.get());
        MainApp.await(() -> shadowOf(nm).getNotification(99) != null);
        Notification error = shadowOf(nm).getNotification(99);
        assertEquals("获取工作指令出错", String.valueOf(error.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("工作指令服务维护中", String.valueOf(error.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void offlineFormsArePostedWithTheirFilesOnlyWithASignalAndDeletedWhenAccepted() throws Exception {
        STPstoreActivity a = run.launch().get();
        Files.write(new File(app.getCacheDir(), "photo1.jpg").toPath(), "JPEG-BYTES".getBytes());
        String form = "{\"url\":\"telvanex/form/save\",\"data\":[{\"name\":\"xm\",\"value\":\"李四\"},{\"name\":\"__file_name__\",\"value\":\"photo1.jpg\"}]}";
        // a page's own offline_ row that is not a form is skipped, not a stop for the rest
        app.getDaoSession().getNativeFormCacheDao().insert(new NativeFormCache("offline_0", "draft text".getBytes("UTF-8"), "20240301115900"));
        app.getDaoSession().getNativeFormCacheDao().insert(new NativeFormCache("offline_1", form.getBytes("UTF-8"), "20240301120000"));
        app.getDaoSession().getNativeFormCacheDao().insert(new NativeFormCache("draft_1", form.getBytes("UTF-8"), "20240301120000"));

        login(a); // no signal yet: the pass stops before the first form
        MainApp.await(() -> !run.server.hits("/api/common/getUserInfo").isEmpty());
        Thread.sleep(500);
        assertTrue(run.server.hits("/telvanex/form/save").isEmpty());

        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-73).build())).build());
        MainApp.await(() -> app.getSignalDbm() == -73);
        login(a);
        MainApp.await(() -> app.getDaoSession().getNativeFormCacheDao().load("offline_1") == null);
        AppServer.Hit post = run.server.hits("/telvanex/form/save").get(0);
        assertEquals("李四", post.params.get("xm"));
        assertEquals("JPEG-BYTES", post.params.get("file:photo1.jpg"));
        assertNotNull(app.getDaoSession().getNativeFormCacheDao().load("draft_1"));
        assertNotNull(app.getDaoSession().getNativeFormCacheDao().load("offline_0"));
    }

    @Test
    public void markerTypesAreSavedAndLoadedByTypeAndMarkersAreFetchedInABox() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JsonArray types = new JsonArray();
        for (String[] t : new String[][]{{"hotel", "true", "false"}, {"bar", "true", "true"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", t[0]);
            o.addProperty("icon", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            o.addProperty("readable", Boolean.parseBoolean(t[1]));
            o.addProperty("writeable", Boolean.parseBoolean(t[2]));
            types.add(o);
        }
        JsonObject def = new JsonObject();
        def.addProperty("lastUpdate", "20240301000000");
        def.add("overlayDefine", types);
        data.add("overlayDefine", def);
        JsonArray overlays = new JsonArray();
        for (String[] m : new String[][]{{"120.65", "28.01", "h1"}, {"120.66", "28.02", "b1"}, {"121.50", "29.00", "far"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("lng", Double.parseDouble(m[0]));
            o.addProperty("lat", Double.parseDouble(m[1]));
            o.addProperty("overlayId", m[2]);
            o.addProperty("overlayType", "hotel");
            o.addProperty("overlayTitle", "点" + m[2]);
            overlays.add(o);
        }
        data.add("overlays", overlays);

        STPstoreActivity a = run.launch().get();
        login(a);
        MainApp.await(() -> "20240301000000".equals(app.getSharedPreferences().getString("timestamp", null)));
        assertEquals(2, app.getReadableTypeList().size());
        assertEquals(1, app.getWriteableTypeList().size());
        assertTrue(new File(app.getMarkerIconDir(), "hotel.png").exists());
        assertEquals(new HashSet<>(java.util.Arrays.asList("hotel", "bar")), app.getMarkerIconMap().keySet());

        // a failed answer: the types and icons come from what was saved, keyed by type as before
        def.remove("overlayDefine");
        def.addProperty("lastUpdate", "20240401000000");
        app.getMarkerIconMap().clear();
        app.getReadableTypeList().clear();
        login(a);
        MainApp.await(() -> app.getReadableTypeList().size() == 2);
        assertEquals(new HashSet<>(java.util.Arrays.asList("hotel", "bar")), app.getMarkerIconMap().keySet());

        List<Object> got = new ArrayList<>();
        RequestMarkers.Listener listener = new RequestMarkers.Listener() {
            public void onSuccess(List<Marker> markers) { got.add(new Gson().toJson(markers)); }
            public void onError(String msg) { got.add(msg); }
        };
        new RequestMarkers(a, listener).start("1", "120.6", "28.0", "120.7", "28.1");
        MainApp.await(() -> !got.isEmpty());
        String markers = (String) got.get(0);
        assertTrue(markers, markers.contains("\"markerId\":\"h1\"") && markers.contains("\"markerId\":\"b1\"") && !markers.contains("far"));

        // server unreachable: the listener hears of it
        run.server.stop();
        new RequestMarkers(a, listener).start("1", "120.6", "28.0", "120.7", "28.1");
        MainApp.await(() -> got.size() == 2);
        assertTrue(String.valueOf(got.get(1)), String.valueOf(got.get(1)).startsWith("获取markers失败"));
    }
}
