/*
 * Returns the package name of ChannelBridge's shared context.
 */
package com.galravan.photon.push.util;

import com.galravan.photon.push.ChannelBridge;

public class PackageUtil {

    public static String getPackageName() {
        return ChannelBridge.context.getPackageName();
    }
}
