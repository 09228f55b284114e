package com.megvii.meglive_sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

/**
 * A stand-in for Megvii's MegLive liveness SDK (an AAR no registry serves, with native code that
 * can't load on the JVM). Pre-detection checks the business token and remembers it; detection runs
 * the SDK's flow without its camera pipeline: it passes the prepared token and hands the callback
 * the live data a passed check gives, which the app sends to its server to check against the token
 * (here: Base64 of {"biz_token": token, "liveness": "PASS"}). A detection without a prepared token
 * fails with ILLEGAL_PARAMETER. Callbacks arrive on the main thread, as the SDK's do.
 */
public final class MegLiveManager {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_ILLEGAL_PARAMETER = 1002;
    public static final int CODE_DEVICE_NOT_SUPPORT = 6000;

    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String preparedToken;
    private int detectionType;

    private MegLiveManager() {
    }

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void preDetect(Context context, final String bizToken, String language, String host, final PreCallback callback) {
        callback.onPreStart();
        handler.post(() -> {
            if (context == null || TextUtils.isEmpty(bizToken) || TextUtils.isEmpty(host)) {
                preparedToken = null;
                callback.onPreFinish(bizToken, CODE_ILLEGAL_PARAMETER, "ILLEGAL_PARAMETER");
            } else {
                preparedToken = bizToken;
                callback.onPreFinish(bizToken, CODE_SUCCESS, null);
            }
        });
    }

    /** 0: vertical detection, as the app asks for. */
    public void setVerticalDetectionType(int type) {
        detectionType = type;
    }

    public int getVerticalDetectionType() {
        return detectionType;
    }

    public void startDetect(final DetectCallback callback) {
        final String token = preparedToken;
        handler.post(() -> {
            if (token == null) {
                callback.onDetectFinish(null, CODE_ILLEGAL_PARAMETER, "ILLEGAL_PARAMETER", null);
            } else {
                preparedToken = null;
                String live = "{\"biz_token\":\"" + token + "\",\"liveness\":\"PASS\"}";
                callback.onDetectFinish(token, CODE_SUCCESS, null,
                        Base64.encodeToString(live.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
        });
    }
}
