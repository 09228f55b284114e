package com.weltelor.longlink.api.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.ah;

public class PermissionChecker {

    public static boolean hasPermission(@ah Context context, @ah String permission) {

        // True only when the check returns PERMISSION_GRANTED; any other result means not granted.
        return androidx.core.content.d_2.b(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
