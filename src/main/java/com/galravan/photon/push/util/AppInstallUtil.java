/*
 * Reports whether a package is installed by asking PackageManager for its info; a null or empty
 * name gives false without a lookup.
 */
package com.galravan.photon.push.util;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galravan.photon.push.ChannelBridge;

public class AppInstallUtil {

    public static boolean isInstalled(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            ChannelBridge.context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
