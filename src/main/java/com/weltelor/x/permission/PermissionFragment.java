/*
 * Runs one permission request as a headless fragment. It is added without a view, checks the
 * pending permissions on create, asks the system for those still denied, and removes itself after
 * reporting true or false to the listener. Denials are remembered per permission group in a shared
 * string-set preference; each request result updates that set before the permissions are checked
 * again. A group that was denied before, and for which the system no longer shows a rationale, is
 * not requested; the user instead gets a dialog pointing to the app settings. The listener and the
 * permission list live only in fields set by newInstance.
 */
package com.weltelor.x.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltelor.app.R;
import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.animation.MaterialDialog;
import com.garvolia.common.android.util3.CollectionUtil;
import com.garvolia.common.android.j.prefs.StringSetPreference;
import app.ui.viewutil.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionFragment extends Fragment {
    /**
     * 仅记录曾请求并拒绝授权的权限的分组信息
     */
    private static final StringSetPreference DENIED_PERMISSIONS_STORE =
            new StringSetPreference("permissions_denied", Collections.emptySet());

    private static final String KEY_REQUIRED_PERMISSIONS = "required_permissions";
    private static final String KEY_SHOW_RATIONALE = "show_rationale_before_request";
    private static final String KEY_REQUEST_REPEATEDLY = "request_repeatedly";

    /**
     * Set only by newInstance; null means the fragment was created some other way, and onCreate
     * then finishes with false.
     */
    private List<String> pendingPermissions;
    private PermissionUtils.PermissionResultListener resultListener;
    /**
     * Whether to show the custom rationale dialog before the first system request; after a denial
     * the rationale is asked for regardless.
     */
    private boolean showRationale;
    /**
     * When false, a single denial ends the flow with false; when true, denied permissions are
     * requested again after each result.
     */
    private boolean repeatable;

    static PermissionFragment newInstance(String[] permissions,
                                          PermissionUtils.PermissionResultListener permissionResultListener,
                                          boolean showRationale, boolean repeatable) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.pendingPermissions = CollectionUtil.toList(permissions);
        fragment.showRationale = showRationale;
        fragment.repeatable = repeatable;
        fragment.resultListener = permissionResultListener;
        return fragment;
    }

    void show(FragmentManager fragmentManager) {
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, at the cost of the add not surviving a restore.
        fragmentManager.beginTransaction().add(this, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pendingPermissions == null) {
            finishWithResult(false);
        } else {
            // The first check passes afterRequest false, so a fresh request is never treated as
            // just denied.
            checkAndRequest(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Builds a new set from the stored one and writes it back whole with set() below.
        Set<String> deniedCache = new HashSet<>();
        deniedCache.addAll(DENIED_PERMISSIONS_STORE.get());
        for (int i = 0; i < permissions.length; i++) {
            // A grant removes the group again, so within one result the later entry of a group
            // wins; for example, READ granted and then WRITE denied leaves the storage group
            // recorded as denied.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedCache.add(toGroupName(permissions[i]));
            } else {
                deniedCache.remove(toGroupName(permissions[i]));
            }
        }
        // Persisting before the recheck means requestWithRationale, reached through
        // checkAndRequest, already sees this result's denials.
        DENIED_PERMISSIONS_STORE.set(deniedCache);
        checkAndRequest(true);
    }


    private void checkAndRequest(boolean afterRequest) {
        // The filter checks the live grant state rather than grantResults, so permissions granted
        // elsewhere in the meantime also count.
        List<String> deniedPermissions = CollectionUtil.filter(pendingPermissions, this::isPermissionDenied);

        // 没有未被授权到的权限：授权成功
        if (deniedPermissions.isEmpty()) {
            PermissionUtils.isLocationPair(pendingPermissions);
            finishWithResult(true);
        } else if (afterRequest && !repeatable) {  // 刚拒绝过且只请求一次： 授权失败
            finishWithResult(false);
        } else {
            // After a denial the rationale flag is forced on, so a repeatable request explains
            // itself before asking again.
            requestWithRationale(deniedPermissions, afterRequest || showRationale);
        }
    }

    private Boolean isPermissionDenied(String permission) {
        return ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 未被记录为拒绝、或系统仍会展示原因的权限分组会被申请；
     * 其余分组展示引导前往设置的对话框
     */
    private void requestWithRationale(List<String> permissions, boolean rationale) {
        // Reads the denial record once; classifyPermission then sorts the denied permissions into
        // groups that may still be requested and groups that need the settings route.
        Set<String> deniedGroups = DENIED_PERMISSIONS_STORE.get();
        List<String> permissionGroups = new ArrayList<>();
        List<String> deniedGroupList = new ArrayList<>();
        CollectionUtil.forEach(permissions, permission ->
                classifyPermission(deniedGroups, deniedGroupList, permissionGroups, permission));
        // If any group is requestable, every denied permission is passed to the system request,
        // including those whose group landed in the settings list.
        if (permissionGroups.size() > 0) {
            // 有可申请的权限分组，申请
            if (rationale) {
                showRationaleDialog(permissionGroups, permissions);
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            }
        } else {
            // Reached when every denied permission falls in a settings-only group or has no
            // resolvable group; in the latter case the dialog list can be empty.
            if(this.resultListener != null){
                this.resultListener.onRationaleShown();
            }
            showDeniedDialog(deniedGroupList);
        }
    }

    private void classifyPermission(Set<String> deniedCache, List<String> deniedGroup, List<String> otherGroup, String newPermission) {
        // A null group comes from a permission name the package manager does not know; such a
        // permission is left out of both lists.
        String group = toGroupName(newPermission);
        if (group == null) {
            return;
        }
        // A group stays requestable while the system would still show a rationale or while it has
        // no recorded denial; a recorded denial without a rationale sends it to the settings list.
        if (shouldShowRequestPermissionRationale(newPermission) || !deniedCache.contains(group)) {
            // The contains checks keep each group once, even when several permissions resolve to
            // it.
            if (!otherGroup.contains(group)) {
                otherGroup.add(group);
            }
        } else if (!deniedGroup.contains(group)) {
            deniedGroup.add(group);
        }
    }

    private void showRationaleDialog(List<String> permissionGroups, List<String> allPermissions) {
        // Example: with both location permissions pending, or with storage and camera groups
        // together, the system dialog is shown directly; the custom list dialog is used for a
        // single group that is not the location pair.
        if (PermissionUtils.isLocationPair(allPermissions) || permissionGroups.size() > 1) {
            // 申请定位权限或多个权限分组时直接申请，不显示自定义dialog
            requestPermissions(allPermissions.toArray(new String[allPermissions.size()]), 0);
            return;
        }
        // Back presses and outside taps do not close this dialog; the row's button cancels it and
        // starts the system request.
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .setCancelable(false)
                .build();
        ListView listView = new ListView(getContext());
        // 30 dp of top padding, converted to pixels for the current screen density.
        listView.setPadding(0, DisplayUtil.dpToPx(30.0F), 0, 0);
        listView.setDivider(null);
        PermissionAdapter permissionAdapter = new PermissionAdapter(getContext(), permissionGroups, v -> {
            dialog.cancel();
            // Requests all denied permissions, not only the group shown; the answer comes back
            // through onRequestPermissionsResult.
            requestPermissions(allPermissions.toArray(new String[allPermissions.size()]), 0);
        });
        listView.setAdapter(permissionAdapter);
        dialog.setView(listView);
        dialog.show();
    }

    private void showDeniedDialog(List<String> deniedGroups) {
        // For the location pair, a plain alert with one settings button replaces the group list;
        // tapping it opens settings and finishes with false.
        if (PermissionUtils.isLocationPair(pendingPermissions)) {
            new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.ALERT_OPEN_LOCATION_FAIR_TIP_TITLE)
                .setMessage(R.string.ALERT_OPEN_LOCATION_FAIR_TIP_CONTENT)
                .setPositiveButton(R.string.ALERT_OPEN_LOCATION_FAIR_TIP_SETTING, this::onSettingsClick)
                .create().show();
            return;
        }

        // Cancelable only when repeatable. Any dismissal, including the one triggered by the row
        // button, reports false through onDialogDismiss.
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(repeatable)
                .setOnDismissListener(this::onDialogDismiss)
                .create();
        ListView listView = new ListView(getContext());
        listView.setDivider(null);
        PermissionSettingsAdapter adapter = new PermissionSettingsAdapter(getContext(), deniedGroups, v -> onDialogCancelClick(dialog, v));
        listView.setAdapter(adapter);
        dialog.setView(listView);
        dialog.show();
    }

    private void onSettingsClick(DialogInterface dialog, int which) {
        openAppSettings();
        finishWithResult(false);
    }

    private void onDialogDismiss(DialogInterface dialog) {
        finishWithResult(false);
    }

    private void onDialogCancelClick(AlertDialog dialog, View v) {
        // Dismissing fires onDialogDismiss, which ends the flow with false before the settings
        // screen is opened.
        dialog.dismiss();
        openAppSettings();
    }

    private void finishWithResult(boolean result) {
        if (resultListener != null) {
            resultListener.onPermissionResult(result);
        }
        // Removal uses commitAllowingStateLoss as show() does, so finishing after the state has
        // been saved does not throw.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void openAppSettings() {
        // Opens this app's details screen in Settings as a new task that is kept out of history
        // and recents; a failure to start it is reported rather than thrown.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startActivity(intent);
        } catch (Throwable throwable) {
            BaseApplication.instance.reportError(throwable);
        }
    }

    private String toGroupName(String permission) {
        String group;
        PackageManager packageManager = getContext().getPackageManager();
        try {
            group = packageManager.getPermissionInfo(permission, 0).group;
            // A permission whose group is UNDEFINED stands in for its own group, forming a group
            // of one; a null group from PermissionInfo is returned as null.
            return PermissionUtils.UNDEFINED_GROUP.equals(group) ? permission : group;
        } catch (PackageManager.NameNotFoundException e) {
            BaseApplication.instance.reportError(e);
            return null;
        }
    }
}
