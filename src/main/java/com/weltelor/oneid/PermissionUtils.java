/*
 * Checks runtime permissions through ActivityCompat.checkSelfPermission and reports whether they
 * are granted.
 */
package com.weltelor.oneid;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    /**
     * 检查是否有权限
     *
     * @param permissions {@link android.Manifest.permission}下的字符串
     * @return true表示已经获得权限
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }

        // A null or empty array yields false, as a null context does, rather than a true result
        // from having nothing to check.
        if (permissions == null || permissions.length <= 0) {
            return false;
        }

        boolean authorized = true;
        // The loop does not stop at the first denial; the result stays true only if every
        // permission was granted.
        for (String permission : permissions) {
            int result = ActivityCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                authorized = false;
            }
        }
        return authorized;
    }

    /**
     * 检查是否有权限
     *
     * @param permission {@link android.Manifest.permission}下的字符串
     * @return true表示已经获得权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Unlike hasPermissions, this method does not check the context or permission for null
        // first.
        int result = ActivityCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
