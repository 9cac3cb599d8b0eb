/*
 * Application subclass that holds process-wide state: the preferences instance, app version, a
 * device id persisted to a file, the shared Volley request queue, a 12-thread scheduled executor,
 * marker type lists and icons, the current location and today's step count. onCreate initializes
 * these in order and tracks the most recently started activity. setCurLocation also saves each new
 * location through the DAO session, which must be supplied from outside with setDaoSession.
 */
package com.telvanex.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.telvanex.webview.app.ScheduledCloser;
import com.telvanex.webview.entity.CoordCache;
import com.telvanex.webview.entity.DaoSession;
import com.telvanex.webview.map.MarkerType;
import com.telvanex.webview.util.CrashHandler;
import com.telvanex.webview.util.web.JcVolley;
import com.telvanex.webview.vo.GeoPoint;
import com.telvanex.webview.vo.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class JcApplication extends Application {
    private static final String TAG = "JcApplication";
    protected String rootName;
    protected SharedPreferences sharedPreferences;
    private String versionName;
    private int versionCode;
    private String deviceId;
    private int signalDbm;
    private int zoom;
    private File markerIconDir;
    /**
     * Getters return these live collections, so callers' changes are visible to everyone; the two
     * list setters replace them outright.
     */
    private Map<String, Bitmap> markerIconMap = new HashMap<>();
    private List<MarkerType> writeableTypeList = new ArrayList<>();
    private List<MarkerType> readableTypeList = new ArrayList<>();
    protected GeoPoint defalutPoint;
    public static final String REQUEST_TAG = "volley";
    private RequestQueue requestQueue;
    private  ScheduledExecutorService scheduledExecutorService;
    private DaoSession daoSession;
    protected Location curLocation;
    /**
     * Stays null until a caller sets a count, so null means no count is known yet.
     */
    private Integer todayStepCount = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, which runs before onCreate, so classes in secondary dex
        // files can be loaded during startup.
        MultiDex.install(this);
    }

    /**
     * Only onActivityStarted sets this, so it keeps the last started activity even after that
     * activity stops or is destroyed.
     */
    private Activity topActivity;
    public Activity getTopActivity(){return topActivity;}

    @Override
    public void onCreate() {
        super.onCreate();
        // The crash handler is set up first so failures in the rest of onCreate reach it; the
        // preferences must be set before any SP-reading method is called.
        CrashHandler.getInstance().init(this);
        sharedPreferences = getSharedPreferences(AppParams.SP_NAME, MODE_PRIVATE);
        initAppRoot();
        initDeviceUniqueId();
        markerIconDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "markerIcon");
        // mkdirs returns false when the directory already exists, and that result is ignored.
        markerIconDir.mkdirs();
        try {
            // If the package lookup fails, versionCode stays 0, so the server version check treats
            // any positive server version as newer.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        requestQueue = JcVolley.getInstance(this).getRequestQueue();
        // One pool of 12 threads is shared through the getter and shut down in onTerminate.
        scheduledExecutorService = Executors.newScheduledThreadPool(12);
        ScheduledCloser.start();
        ZXingLibrary.initDisplayOpinion(this);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Reads the first line of an existing id file, or else creates the file and writes a new
     * random UUID to it. After an IOException, or when the file is empty so readLine returns null,
     * deviceId stays null.
     */
    private void initDeviceUniqueId(){
        File deviceIdFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "deviceId.txt");
        BufferedReader bufferedReader = null;
        FileWriter fileWriter = null;
        try {
           if(deviceIdFile.exists()){
               bufferedReader = new BufferedReader(new FileReader(deviceIdFile));
               deviceId = bufferedReader.readLine();
           }else{
               deviceIdFile.createNewFile();
               fileWriter = new FileWriter(deviceIdFile);
               deviceId = UUID.randomUUID().toString();
               fileWriter.write(deviceId);
               fileWriter.flush();
           }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Only one branch opens a stream, so at most one of these is non-null and needs
            // closing.
            try {
                if(bufferedReader!=null) bufferedReader.close();
                if(fileWriter!=null) fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public int getVersionCode() {
        return versionCode;
    }

    protected void initAppRoot(){
        String temp = getString(R.string.root_name);
        setRootName(temp);
    }

    public SharedPreferences getSharedPreferences(){
        return sharedPreferences;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public ScheduledExecutorService getScheduledExecutorService() {
        return scheduledExecutorService;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public int getSignalDbm() {
        return signalDbm;
    }

    public void setSignalDbm(int signalDbm) {
        this.signalDbm = signalDbm;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public List<MarkerType> getWriteableTypeList() {
        return writeableTypeList;
    }

    public List<MarkerType> getReadableTypeList() {
        return readableTypeList;
    }

    public void setReadableTypeList(List<MarkerType> readableTypeList) {
        this.readableTypeList = readableTypeList;
    }

    public void setWriteableTypeList(List<MarkerType> writeableTypeList) {
        this.writeableTypeList = writeableTypeList;
    }

    /**
     * The point is set only when both coordinates are non-empty; for example "116.3" and "39.9"
     * give GeoPoint(116.3, 39.9), longitude first. Time and cell info are copied even when null,
     * and a non-numeric coordinate makes parseDouble throw.
     */
    public Location makeLatestLocationFromSP(){
        String longitude =  sharedPreferences.getString(AppParams.SP_KEY_LATEST_LOG, null);
        String latitude =  sharedPreferences.getString(AppParams.SP_KEY_LATEST_LAT, null);
        String locateTime =  sharedPreferences.getString(AppParams.SP_KEY_GPS_WHEN, null);
        String cellTrakInfo = sharedPreferences.getString(AppParams.SP_KEY_CELL_TRACK_INFO, null);
        Location latestLocation = new Location();
        if(!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)){
            GeoPoint latestPoint = new GeoPoint(Double.parseDouble(longitude), Double.parseDouble(latitude));
            latestLocation.setGeoPoint(latestPoint);
        }
        latestLocation.setLocateTime(locateTime);
        latestLocation.setCellTrackInfo(cellTrakInfo);
        return latestLocation;
    }

    public GeoPoint getDefalutPoint() {
        return defalutPoint;
    }

    public void setDefalutPoint(GeoPoint defalutPoint) {
        this.defalutPoint = defalutPoint;
    }

    public Map<String, Bitmap> getMarkerIconMap() {
        return markerIconMap;
    }

    @Override
    public void onTerminate() {
        // shutdownNow interrupts running tasks and drops queued ones; cancelAll stops only
        // requests tagged with REQUEST_TAG.
        scheduledExecutorService.shutdownNow();

        //取消全部为指定tag的网络请求
        requestQueue.cancelAll(REQUEST_TAG);
        super.onTerminate();
    }

    /**
     * The in-memory location is updated before saving, so a failed save leaves it set. The geo
     * point must be non-null because it is read outside the try block.
     */
    public void setCurLocation(Location curLocation) {
        this.curLocation = curLocation;
        // The id is a UUID with its four hyphens removed, leaving 32 hex characters; the
        // coordinates are stored as strings.
        CoordCache coordCache = new CoordCache(UUID.randomUUID().toString().replace("-", ""), Double.toString(curLocation.getGeoPoint().getLongitude()), Double.toString(curLocation.getGeoPoint().getLatitude()), curLocation.getLocateTime());
        try {
            // Inside the try, a null DAO session (before setDaoSession is called) or a failed save
            // is caught and printed rather than thrown.
            getDaoSession().getCoordCacheDao().save(coordCache);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public Location getCurLocation() {
        return curLocation;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Integer getTodayStepCount() {
        return todayStepCount;
    }

    public void setTodayStepCount(Integer todayStepCount) {
        this.todayStepCount = todayStepCount;
    }

    public String getVersionName() {
        return versionName;
    }

    public File getMarkerIconDir() {
        return markerIconDir;
    }

    /**
     * Returns the id loaded or created in onCreate, which can be null as described in
     * initDeviceUniqueId.
     */
    public String getDeviceId_2(){
        return deviceId;
    }
}
