/*
 * Lets the module register, unregister and clear one engine's notifications.
 */
package com.galravan.photon.push.thirdparty;

/**
 * 一个第三方推送通道。
 */
public interface IPushEngine {

    void register();

    void unregister();

    void clearNotify();
}
