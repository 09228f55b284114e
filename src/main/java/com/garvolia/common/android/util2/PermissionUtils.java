/*
 * Reports whether the given context currently holds a runtime permission by comparing
 * ContextCompat's check against PERMISSION_GRANTED.
 */
package com.garvolia.common.android.util2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
