/*
 * Holds one process-wide map of environment values keyed by json key and turns it into the device,
 * user and source objects of an upload batch. The first getInstance call with a non-null Context
 * fills in app and device values. Later update calls add or replace values, and updateDeviceInfo
 * and updateBatteryInfo refresh them from the system. toJson sorts each non-null value into a
 * section by key membership. Every method that touches the map is synchronized on the instance.
 */
package com.garvolia.foxstatistics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.garvolia.foxstatistics.constant.Constants;
import com.garvolia.foxstatistics.constant.jsonkeys.AppKey;
import com.garvolia.foxstatistics.constant.jsonkeys.DeviceKey;
import com.garvolia.foxstatistics.constant.jsonkeys.RootKey;
import com.garvolia.foxstatistics.constant.jsonkeys.SourceKey;
import com.garvolia.foxstatistics.env.BaseEnvironment;
import com.garvolia.foxstatistics.localid.LocalIdManager;
import com.garvolia.foxstatistics.utils.NetworkUtil;
import com.garvolia.foxstatistics.utils.PrintUtil;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 公共环境参数：设备、用户和来源信息，每次上传时作为批次的公共部分一起发送。
 * Values are kept by their json key; a null value is kept and left out of the json.
 */
public class DefaultEnvironment {

    /**
     * Keys placed in the user section; the login type, phone number and user id set by
     * update(BaseEnvironment) land here, and the others arrive only through update(key, value).
     */
    private static final Set<String> USER_KEYS = new HashSet<>(Arrays.asList(
            AppKey.USERID, AppKey.LOGIN_TYPE, AppKey.TELEPHONE_NUMBER, AppKey.USERTOKEN, AppKey.USER_PROFILE));

    /**
     * Keys placed in the device section, checked before USER_KEYS; BATTERY and IS_CHARGING stay
     * absent until updateBatteryInfo succeeds.
     */
    private static final Set<String> DEVICE_KEYS = new HashSet<>(Arrays.asList(
            DeviceKey.CLIENT_TYPE, DeviceKey.OS_VERSION, DeviceKey.DEVICE_MODEL, DeviceKey.OS,
            DeviceKey.ANDROID_ID, DeviceKey.NETWORK, DeviceKey.LOCAL_ID, DeviceKey.BRAND,
            DeviceKey.LANGUAGE, DeviceKey.LOCALE, DeviceKey.TIMEZONE, DeviceKey.SCREEN,
            DeviceKey.BATTERY, DeviceKey.IS_CHARGING));

    /**
     * volatile so that the double-checked creation in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile DefaultEnvironment instance;

    private final Map<String, Object> values = new LinkedHashMap<>();
    private Context context;

    private DefaultEnvironment() {
    }

    /**
     * attach runs on every call but takes effect once: only the first non-null context is kept,
     * and a null context on the first call leaves the map empty until a later call passes one.
     */
    public static DefaultEnvironment getInstance(Context context) {
        if (instance == null) {
            synchronized (DefaultEnvironment.class) {
                if (instance == null) {
                    instance = new DefaultEnvironment();
                }
            }
        }
        instance.attach(context);
        return instance;
    }

    private synchronized void attach(Context context) {
        if (this.context != null || context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        values.put(AppKey.SDK_VERSION, Constants.VERSION_NAME);
        values.put(AppKey.PACKAGE_NAME, this.context.getPackageName());
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            // When the package lookup fails, APP_VERSION is not set, so it is missing from the
            // json.
            values.put(AppKey.APP_VERSION, info.versionName);
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
        // Device values are captured here once; network, locale and the rest go stale until
        // updateDeviceInfo is called again.
        updateDeviceInfo();
    }

    /**
     * A null key is ignored; a null value replaces any earlier one, which drops that key from
     * toJson's output.
     */
    public synchronized void update(String key, Object value) {
        if (key != null) {
            values.put(key, value);
        }
    }

    public synchronized void update(Map<String, Object> newParams) {
        if (newParams != null) {
            for (Map.Entry<String, Object> entry : newParams.entrySet()) {
                update(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Each getter result is stored as is, so a null from environment clears an earlier value for
     * that key in the json.
     */
    public synchronized void update(BaseEnvironment environment) {
        if (environment == null) {
            return;
        }
        values.put(SourceKey.APP_NAME, environment.getAppName());
        values.put(SourceKey.CH, environment.getCh());
        values.put(SourceKey.MODE, environment.getBuildMode());
        values.put(AppKey.BUILD_ID, environment.getBuildId());
        values.put(SourceKey.INTL, environment.getIntl());
        values.put(AppKey.LOGIN_TYPE, environment.getLoginType());
        values.put(AppKey.TELEPHONE_NUMBER, environment.getTelephoneNum());
        values.put(AppKey.USERID, environment.getUserId());
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    /**
     * The build mode the events are stored and uploaded under; "" when none was given.
     */
    public synchronized String getEnvironmentName() {
        Object mode = values.get(SourceKey.MODE);
        return mode == null ? "" : String.valueOf(mode);
    }

    /**
     * Does nothing before attach has stored a context.
     */
    public synchronized void updateDeviceInfo() {
        if (context == null) {
            return;
        }
        values.put(DeviceKey.CLIENT_TYPE, "android");
        values.put(DeviceKey.OS, "android");
        values.put(DeviceKey.OS_VERSION, Build.VERSION.RELEASE);
        values.put(DeviceKey.DEVICE_MODEL, Build.MODEL);
        values.put(DeviceKey.BRAND, Build.BRAND);
        try {
            // If the lookup throws, the previous ANDROID_ID value, if any, is kept.
            values.put(DeviceKey.ANDROID_ID,
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
        values.put(DeviceKey.LOCAL_ID, LocalIdManager.getLocalId(context));
        Locale locale = Locale.getDefault();
        values.put(DeviceKey.LANGUAGE, locale.getLanguage());
        values.put(DeviceKey.LOCALE, locale.toString());
        values.put(DeviceKey.TIMEZONE, TimeZone.getDefault().getID());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Stored as width*height in pixels, e.g. 1080*2340.
        values.put(DeviceKey.SCREEN, metrics.widthPixels + "*" + metrics.heightPixels);
        values.put(DeviceKey.NETWORK, NetworkUtil.getNetworkType(context));
    }

    /**
     * Reads the sticky battery broadcast: level in percent and whether it is charging.
     */
    public synchronized void updateBatteryInfo() {
        if (context == null) {
            return;
        }
        try {
            // Registering a null receiver only returns the last sticky battery broadcast; nothing
            // stays registered.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null) {
                return;
            }
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Integer percent of the scale: level 45 of scale 50 gives 90, and level 1 of 3
                // gives 33. Missing extras leave the previous value.
                values.put(DeviceKey.BATTERY, level * 100 / scale);
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging; a missing status gives false.
            values.put(DeviceKey.IS_CHARGING, status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
    }

    /**
     * {"device":{..},"user":{..},"source":{..}}: the common part of an upload batch.
     */
    public synchronized JSONObject toJson() {
        // These are HashMaps, so the order of keys within each section is not kept.
        Map<String, Object> device = new HashMap<>();
        Map<String, Object> user = new HashMap<>();
        Map<String, Object> source = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (DEVICE_KEYS.contains(entry.getKey())) {
                device.put(entry.getKey(), entry.getValue());
            } else if (USER_KEYS.contains(entry.getKey())) {
                user.put(entry.getKey(), entry.getValue());
            } else {
                // Any key in neither set goes to source.
                source.put(entry.getKey(), entry.getValue());
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put(RootKey.ROOT_DEVICE, new JSONObject(device));
            json.put(RootKey.ROOT_USER, new JSONObject(user));
            json.put(RootKey.ROOT_SOURCE, new JSONObject(source));
        } catch (Exception e) {
            PrintUtil.printlnException(e);
        }
        // If a put fails, the json is returned with whatever sections were already added.
        return json;
    }
}
