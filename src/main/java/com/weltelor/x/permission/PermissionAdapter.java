/*
 * Feeds a dialog ListView with one row per permission group name. Each row inflates the
 * permission_request_item layout and is filled with an icon, a title and a rationale text looked
 * up by group in three static maps. Every row shares the one click listener passed to the
 * constructor. The list rows themselves report as disabled, so the click is handled by each row's
 * action button.
 */
package com.weltelor.x.permission;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltelor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widget.ListBackedAdapter;

@SuppressWarnings("unchecked")
class PermissionAdapter extends ListBackedAdapter<String> {

    /**
     * The three tables have entries for the same four groups (storage, microphone, phone and
     * camera), and bindView reads all three maps for each row.
     */
    private static final Map<String, Integer> ICON_BY_GROUP = new HashMap<>();
    private static final Map<String, Integer> TITLE_BY_GROUP;
    private static final Map<String, Integer> RATIONALE_BY_GROUP;

    static {
        ICON_BY_GROUP.put(Manifest.permission_group.STORAGE, R.drawable.ic_permission_storage);
        ICON_BY_GROUP.put(Manifest.permission_group.MICROPHONE, R.drawable.ic_permission_microphone);
        ICON_BY_GROUP.put(Manifest.permission_group.PHONE, R.drawable.ic_permission_phone);
        ICON_BY_GROUP.put(Manifest.permission_group.CAMERA, R.drawable.mediapicker_camera);
    }

    static {
        TITLE_BY_GROUP = new HashMap<>();
        TITLE_BY_GROUP.put(Manifest.permission_group.STORAGE, R.string.PERMISSION_DIALOG_TITLE_STORAGE);
        // The microphone and phone groups share this one title resource, while each keeps its own
        // rationale text.
        Integer phoneTitle = R.string.PERMISSION_DIALOG_TITLE_PHONE;
        TITLE_BY_GROUP.put(Manifest.permission_group.MICROPHONE, phoneTitle);
        TITLE_BY_GROUP.put(Manifest.permission_group.PHONE, phoneTitle);
        TITLE_BY_GROUP.put(Manifest.permission_group.CAMERA, R.string.PERMISSION_DIALOG_TITLE_CAMER);
    }

    static {
        RATIONALE_BY_GROUP = new HashMap<>();
        RATIONALE_BY_GROUP.put(Manifest.permission_group.STORAGE, R.string.PERMISSION_RATIONALE_STORAGE);
        RATIONALE_BY_GROUP.put(Manifest.permission_group.MICROPHONE, R.string.PERMISSION_RATIONALE_MICROPHONE);
        RATIONALE_BY_GROUP.put(Manifest.permission_group.PHONE, R.string.PERMISSION_RATIONALE_PHONE);
        RATIONALE_BY_GROUP.put(Manifest.permission_group.CAMERA, R.string.PERMISSION_RATIONALE_CAMER);
    }

    private final LayoutInflater inflater;

    private final List<String> items;

    private final View.OnClickListener clickListener;

    public PermissionAdapter(Context context, List<String> list, View.OnClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        // Copies the incoming list, so adding or removing entries in the caller's list later does
        // not change the rows.
        items = new ArrayList<>();
        items.addAll(list);
        this.clickListener = clickListener;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        // attachToRoot is false because the ListView attaches the returned row itself; the layout
        // root must be a PermissionRequestItemView for the cast in bindView to succeed.
        return inflater.inflate(R.layout.permission_request_item, parent, false);
    }

    @Override
    public void bindView(View view, String group, int position, int itemViewType) {
        int iconRes = ICON_BY_GROUP.get(group);
        int titleRes = TITLE_BY_GROUP.get(group);
        int rationaleRes = RATIONALE_BY_GROUP.get(group);
        // The cast relies on createView having inflated permission_request_item for this row.
        PermissionRequestItemView itemView = (PermissionRequestItemView) view;
        itemView.bindContent(iconRes, titleRes, rationaleRes, clickListener);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Both overrides report every row as disabled, so the ListView neither highlights rows nor
        // dispatches item clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

}
