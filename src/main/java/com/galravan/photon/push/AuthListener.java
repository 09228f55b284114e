package com.galravan.photon.push;

/**
 * IM 通道的鉴权结果，code 为接入点返回的结果码（200 成功，403/409 拒绝）。
 */
public interface AuthListener {

    void onAuthEvent(int code);
}
