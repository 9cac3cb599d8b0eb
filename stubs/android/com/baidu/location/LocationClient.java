/*
 * Stand-in for the Baidu location SDK's LocationClient (outside code that cannot be had). Fixes come
 * from the platform's LocationManager (network provider, and GPS when the option opens it); under
 * Robolectric ShadowLocationManager.simulateLocation feeds them. Each fix is converted from WGS-84
 * into the option's coorType (gcj02, or bd09ll = gcj02 shifted to Baidu's frame; points outside
 * China stay as they are) and handed to every registered listener on the main thread. Without the
 * location permission or a provider, listeners get one BDLocation of type 62 at (0, 0).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.getScanSpan() < 1000) {
                stop();
            }
            double[] p = convert(location.getLatitude(), location.getLongitude(), option.getCoorType());
            deliver(new BDLocation(p[0], p[1], LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = new LocationClientOption(option);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        long interval = Math.max(option.getScanSpan(), 1000);
        boolean requested = false;
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (providers.contains(provider)
                        && (option.isOpenGps() || !LocationManager.GPS_PROVIDER.equals(provider))) {
                    locationManager.requestLocationUpdates(provider, interval, 0, platformListener, Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            requested = false;
        }
        if (!requested) {
            stop();
            deliver(new BDLocation(0, 0, BDLocation.TypeCriteriaException));
        }
    }

    public void stop() {
        if (started) {
            started = false;
            try {
                locationManager.removeUpdates(platformListener);
            } catch (SecurityException ignored) {
            }
        }
    }

    private void deliver(BDLocation location) {
        List<BDLocationListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (BDLocationListener l : copy) {
            l.onReceiveLocation(location);
        }
    }

    /** WGS-84 to GCJ-02 (and on to BD-09) with the published offset formulas. */
    public static double[] convert(double lat, double lon, String coorType) {
        boolean outOfChina = lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
        if (outOfChina || coorType == null || "wgs84".equalsIgnoreCase(coorType)) {
            return new double[]{lat, lon};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        double gLon = lon + (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        if ("gcj02".equalsIgnoreCase(coorType)) {
            return new double[]{gLat, gLon};
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
