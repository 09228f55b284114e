package com.megvii.meglive_sdk.listener;

/** A stand-in for MegLive's detection callback (see MegLiveManager). */
public interface DetectCallback {
    void onDetectFinish(String token, int errorCode, String errorMessage, String data);
}
