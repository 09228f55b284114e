/*
 * Locates only through the platform's providers, so two settings that Baidu's SDK reads for its
 * own positioning are put to other uses here: the wifi cache time-out bounds the age of the last
 * known fix start() hands over, and the coordinate type knows only wgs84, gcj02 and BD-09 latitude
 * and longitude.
 */
package com.baidu.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for the Baidu location SDK's client (the SDK is not served by any registry): it takes
 * fixes from Android's LocationManager (GPS and/or network as the option's mode says), turns them
 * from WGS-84 into the asked coordinate system (GCJ-02, or Baidu's BD-09 on top of it) and hands
 * them to the registered listeners on the main thread: once, or every scan span while started.
 */
public class LocationClient {
    private static final double PI = Math.PI;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !permitted()) {
            return;
        }
        started = true;
        Location best = null;
        for (String provider : providers()) {
            if (!manager.isProviderEnabled(provider)) {
                continue;
            }
            Location last = manager.getLastKnownLocation(provider);
            // With a time-out of 10000 ms, a fix taken 12 seconds ago is passed over and start()
            // waits for a fresh one; Baidu's SDK uses this setting instead to decide whether its
            // first fix scans wifi again.
            if (last != null && System.currentTimeMillis() - last.getTime() <= option.getWifiCacheTimeOut()
                    && (best == null || last.getAccuracy() < best.getAccuracy())) {
                best = last;
            }
            long interval = option.getScanSpan() >= 1000 ? option.getScanSpan() : 0;
            if (interval > 0) {
                manager.requestLocationUpdates(provider, interval, 0f, updates, Looper.getMainLooper());
            } else if (best == null) {
                manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
            }
        }
        if (best != null) {
            deliver(best);
        }
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        LocationClientOption.LocationMode mode = option.getLocationMode();
        if (mode != LocationClientOption.LocationMode.Battery_Saving || option.isOpenGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        if (!option.isEnableSimulateGps() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider()) {
            return;
        }
        final BDLocation fix = convert(location.getLatitude(), location.getLongitude(), option.getCoorType(), location.getTime());
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
        if (option.getScanSpan() < 1000) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(updates);
            }
        }
    }

    /**
     * Baidu's SDK answers "bd09" in Mercator metres; here that name, like any other besides wgs84
     * and gcj02, falls through to BD-09 degrees, as "bd09ll" gives.
     */
    static BDLocation convert(double lat, double lng, String coorType, long time) {
        if ("wgs84".equalsIgnoreCase(coorType)) {
            return new BDLocation(lat, lng, coorType, time);
        }
        double[] gcj = wgs84ToGcj02(lat, lng);
        if ("gcj02".equalsIgnoreCase(coorType)) {
            return new BDLocation(gcj[0], gcj[1], coorType, time);
        }
        double[] bd = gcj02ToBd09(gcj[0], gcj[1]);
        return new BDLocation(bd[0], bd[1], coorType, time);
    }

    /** The national GCJ-02 offset, applied inside China only. */
    static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        dLng = (dLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
