// A stand-in for FloatWindow's PermissionUtil (com.yhao.floatwindow), which no registry serves:
// whether the app may draw over other apps.
package com.yhao.floatwindow;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtil {
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
