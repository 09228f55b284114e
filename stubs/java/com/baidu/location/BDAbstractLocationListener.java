package com.baidu.location;

/**
 * Part of a stand-in for the Baidu location SDK (not served by any registry): receives the fixes
 * of a {@link LocationClient} on the main thread.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
