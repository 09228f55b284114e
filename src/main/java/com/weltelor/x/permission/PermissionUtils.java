/*
 * Entry point and helpers for runtime permissions. requestPermissions answers at once when
 * everything is already granted; otherwise it adds a PermissionFragment that runs the dialogs and
 * reports through PermissionResultListener. The other helpers check grant state against the
 * application context, resolve a display label for a permission group, and recognise the exact
 * two-permission location request that PermissionFragment handles specially.
 */
package com.weltelor.x.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garvolia.common.android.animation.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    /**
     * The group name the platform reports for a permission without a real group;
     * PermissionFragment then uses the permission name itself as the group.
     */
    public static final String UNDEFINED_GROUP = "android.permission-group.UNDEFINED";
    /**
     * Fallback labels keyed by individual permission names, used when the system label is missing,
     * empty or cannot be resolved.
     */
    private static final Map<String, String> GROUP_LABELS = new HashMap<>();

    public static final String[] LOCATION_PERMISSIONS = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static final String[] CALENDAR_PERMISSIONS = new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
    };

    static {
        GROUP_LABELS.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        GROUP_LABELS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        GROUP_LABELS.put(Manifest.permission.RECORD_AUDIO, "麦克风");
        GROUP_LABELS.put(Manifest.permission.CAMERA, "相机");
        GROUP_LABELS.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置信息");
        GROUP_LABELS.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
        GROUP_LABELS.put(Manifest.permission.READ_PHONE_STATE, "电话");
        GROUP_LABELS.put(Manifest.permission.READ_CALENDAR, "日历");
        GROUP_LABELS.put(Manifest.permission.WRITE_CALENDAR, "日历");
    }

    public static void requestPermissions(AppCompatActivity appCompatActivity,
                                          String[] permissions,
                                          PermissionResultListener permissionResultListener,
                                          boolean showRationale,
                                          boolean repeatable) {
        // A null listener skips this shortcut, so the fragment is still added even when every
        // permission is already granted.
        if (hasPermissions(permissions) && permissionResultListener != null) {
            permissionResultListener.onPermissionResult(true);
            return;
        }
        PermissionFragment dialogFragment = PermissionFragment.newInstance(permissions, permissionResultListener, showRationale, repeatable);
        dialogFragment.show(appCompatActivity
            .getSupportFragmentManager());
    }

    public static String getGroupLabel(String permissionGroup) {
        try {
            PackageManager pm = BaseApplication.instance.getPackageManager();
            String label = pm.getPermissionGroupInfo(permissionGroup, 0).loadLabel(pm).toString();
            // A label equal to the UNDEFINED group name, or an empty label, counts as missing;
            // GROUP_LABELS then returns null for any name it has no entry for.
            if ("android.permission-group.UNDEFINED".equals(label) || "".equals(label)) {
                return GROUP_LABELS.get(permissionGroup);
            }
            return label;
        } catch (PackageManager.NameNotFoundException e) {
            BaseApplication.instance.reportError(e);
            return GROUP_LABELS.get(permissionGroup);
        }
    }

    /**
     * An empty array returns true, and the loop stops at the first permission that is not granted.
     */
    public static boolean hasPermissions(String... permissionArray) {
        for (String permission : permissionArray) {
            if (ActivityCompat.checkSelfPermission(BaseApplication.instance, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionResultListener {

        /**
         * 权限此前已被拒绝、即将展示引导前往设置的对话框时回调
         */
        default void onRationaleShown() {
        }

        /**
         * Receives true when every pending permission is granted and false otherwise;
         * PermissionFragment removes itself right after calling this.
         */
        void onPermissionResult(boolean grant);
    }

    public static boolean isLocationPair(List<String> permissions) {
        // Example: FINE and COARSE in either order give true; only one of them, a third permission
        // added, a duplicate such as two FINE entries, or null gives false.
        if (permissions == null || permissions.size() != 2) {
            return false;
        }
        return permissions.contains(LOCATION_PERMISSIONS[0]) && permissions.contains(LOCATION_PERMISSIONS[1]);
    }
}
