/*
 * Reports whether the app holds the named permission by comparing ContextCompat's check result
 * with PERMISSION_GRANTED.
 */
package com.weltelor.longlink.api.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionChecker {

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {

        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
