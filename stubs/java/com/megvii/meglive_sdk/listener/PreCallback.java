package com.megvii.meglive_sdk.listener;

/** A stand-in for MegLive's pre-detection callback (see MegLiveManager). */
public interface PreCallback {
    void onPreStart();

    void onPreFinish(String token, int errorCode, String errorMessage);
}
