/*
 * Polls the device position on a fixed schedule and publishes each fix to observers through
 * java.util.Observable. start() turns on GPS updates and schedules a task on the application's
 * shared executor that reads the best provider's last known location. When there is no fix, or the
 * celltrack resource flag is on and the fix is older than 10 s, the task falls back to an
 * asynchronous base-station lookup through GaodeService. Either path ends in onLocateSuccess,
 * which stores the location on the application object and notifies observers. stop() undoes what
 * start() set up.
 */
package com.telvanex.webview.coord;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.obmenix.models.gaode.CellLocationQueryResult;
import cn.com.obmenix.models.gaode.CellLocationResult;
import cn.com.obmenix.pdk.GaodeService;

import com.telvanex.webview.JcApplication;
import com.telvanex.webview.R;
import com.telvanex.webview.util.Services;
import com.telvanex.webview.vo.GeoPoint;

import java.util.Date;
import java.util.Observable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CoordService extends Observable implements LocationListener, GpsStatus.Listener {
    private static final String TAG = "CoordService";

    private LocationManager locationManager;
    private Context context;
    protected JcApplication jcApplication;

    /**
     * 间隔多少秒获取一次定位
     */
    private int period = 10;

    /**
     * The context's application object must be a JcApplication or the cast fails. If GPS is off, a
     * toast is shown and location settings are opened; FLAG_ACTIVITY_NEW_TASK is needed when the
     * context is not an activity. Construction continues either way.
     */
    public CoordService(Context context) {
        this.context = context;
        jcApplication = (JcApplication) context.getApplicationContext();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            // 返回开启GPS导航设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // 监听GPS状态
        locationManager.addGpsStatusListener(this);

        // 基站定位
        try {
            // Any failure here leaves gaodeService null, which turns startCellTrack into a no-op,
            // so only GPS fixes can then be published.
            gaodeService = new GaodeService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始定时任务
     */
    public void start() {
        // 每5秒请求一次GPS位置更新，不限距离变化
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 0, this);
        locationManager.addGpsStatusListener(this);

        // period is read here, so setPeriod affects only later start() calls, and an initial delay
        // of 0 runs the first poll at once. The updates requested above reach onLocationChanged,
        // which only logs them; what gets published comes from getLastKnownLocation in this task.
        locationSchedule = jcApplication.getScheduledExecutorService().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run: locationSchedule开始运行");
                // Resets the changed flag at the start of each poll while holding the same lock
                // that onLocateSuccess takes.
                synchronized (CoordService.this) {
                    clearChanged();
                }

                // enabledOnly = true limits the choice to enabled providers; a null result means
                // none qualifies and is treated like a missing fix.
                String locationProvider = locationManager.getBestProvider(getCriteria(), true);
                Location location = locationProvider != null ? locationManager.getLastKnownLocation(locationProvider) : null;

                // Age example: a fix taken 15 s ago gives 15000 > 10000 ms, so with celltrack on
                // the cell lookup runs instead; with celltrack off, a fix of any age is published.
                if (location == null) {
                    Log.e(TAG, "原生GPS定位失败");
                    startCellTrack();
                } else if (context.getResources().getBoolean(R.bool.celltrack) && (new Date()).getTime() - location.getTime() > 10 * 1000) {
                    // 配置开启基站定位，并且 定位时间 超过 10s
                    Log.e(TAG, "原生GPS定位已过期");
                    startCellTrack();
                } else {
                    com.telvanex.webview.vo.Location location_v = new com.telvanex.webview.vo.Location();
                    // GeoPoint takes longitude first, then latitude; the locate time is the fix's
                    // own time formatted as yyyyMMddHHmmss, not the time of the poll.
                    location_v.setGeoPoint(new GeoPoint(location.getLongitude(), location.getLatitude()));
                    location_v.setLocateTime(Services.dateFormat(new Date(location.getTime()), "yyyyMMddHHmmss"));
                    onLocateSuccess(location_v);
                    Log.i(TAG, "原生GPS定位成功");
                }

                Log.i(TAG, "run: locationSchedule结束");
            }
        }, 0, period, TimeUnit.SECONDS);
    }

    private GaodeService gaodeService = null;
    /**
     * The result comes back through the listener rather than as a return value; with gaodeService
     * null, this poll publishes nothing.
     */
    private void startCellTrack() {
        if (gaodeService != null) {
            Log.i(TAG, "开始基站定位");
            try {
                gaodeService.locateByBaseStations(new GaodeService.OnCellLocationQueryListener() {
                    @Override
                    public void onSuccessful(CellLocationQueryResult result, String response) {
                        Log.i(TAG, "基站定位成功");
                        boolean result_ok = false;
                        if (result.isOK()) {
                            CellLocationResult cellLocationResult = result.getCellLocationResult();
                            Log.i(TAG, "位置描述：" + (cellLocationResult != null ? cellLocationResult.getDesc() : "")
                                    + "\n全部数据：\n" + response);

                            if (cellLocationResult != null && !TextUtils.isEmpty(cellLocationResult.getLocation())) {
                                result_ok = true;

                                // 坐标数据是逗号分割的 经纬度
                                String[] locationArray = cellLocationResult.getLocation().split(",");
                                // Example: "116.40,39.90" yields lon "116.40" and lat "39.90",
                                // which are parsed to doubles and passed to createLocationVo in
                                // (lng, lat) order.
                                String lon = locationArray[0];
                                String lat = locationArray[1];
                                com.telvanex.webview.vo.Location location = createLocationVo(Double.parseDouble(lon), Double.parseDouble(lat));
                                // Unlike a GPS fix, a cell result carries its description and
                                // takes its time from Services.getDqsj() instead of from the fix.
                                location.setCellTrackInfo(cellLocationResult.getDesc());
                                onLocateSuccess(location);
                            }
                        }

                        // Reached for a non-OK result or an empty location string; it only logs,
                        // so observers get nothing this round.
                        if (!result_ok) {
                            Log.e(TAG, result.getCode() + "/" + result.getMessage() + "/" + result.getStatus());
                        }
                    }

                    @Override
                    public void onFailed(String key) {
                        Log.e(TAG, "基站定位失败: " + key);
                    }
                });
            } catch (Exception e) {
                // Exceptions from starting the lookup are logged and swallowed, so they do not
                // escape the scheduled task and stop later runs.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Synchronized so that storing the location together with setChanged and notifyObservers acts
     * as one step relative to the poll's clearChanged. notifyObservers passes no argument; the new
     * location is set on jcApplication just before it.
     */
    private synchronized void onLocateSuccess(com.telvanex.webview.vo.Location location) {
        jcApplication.setCurLocation(location);
        setChanged();
        notifyObservers();
    }

    private com.telvanex.webview.vo.Location createLocationVo(double lng, double lat) {
        com.telvanex.webview.vo.Location location = new com.telvanex.webview.vo.Location();
        location.setGeoPoint(new GeoPoint(lng, lat));
        location.setLocateTime(Services.getDqsj());
        return location;
    }

    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // 位置发生改变后调用
        Log.w(TAG, "onLocationChanged: "
                + "Longitude="+location.getLongitude()
                + ",Latitude="+location.getLatitude());
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider被disable时触发此函数，比如GPS被关闭
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Provider被enable时触发此函数，比如GPS被打开
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Provider的状态在可用、暂时不可用和无服务三个状态之间切换时触发此函数
    }

    // 判断位置提供器的精度要求
    private Criteria getCriteria(){
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    private ScheduledFuture<?> locationSchedule;
    public void stop() {
        // locationSchedule is assigned only in start(), which must have run first. The polling
        // task is cancelled and GPS updates and the status listener are removed.
        locationSchedule.cancel(true);
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
    }

    /**
     * A schedule that is already running keeps its old period; the new value takes effect on the
     * next start().
     */
    public void setPeriod(int period) {
        this.period = period;
    }
}
