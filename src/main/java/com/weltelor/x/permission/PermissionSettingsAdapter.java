/*
 * Supplies the rows of a permission dialog to a list-backed adapter. The constructor puts the
 * caller's permission entries inside a fixed frame: title, blank spacer, entries, blank spacer,
 * settings guide, and a button marker. getItemViewType works out each row's type from its position
 * (last, second to last, first) and otherwise from whether the string is blank. createView
 * inflates one layout per type, and bindView fills entry labels through PermissionUtils, sets the
 * guide text, and attaches the button listener. Every row is disabled for list selection.
 */
package com.weltelor.x.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltelor.app.R;

import java.util.ArrayList;
import java.util.List;

import widget.ListBackedAdapter;

class PermissionSettingsAdapter extends ListBackedAdapter<String> {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_GUIDE = 2;
    private static final int VIEW_TYPE_SPACE = 3;
    private static final int VIEW_TYPE_BUTTON = 4;

    private final LayoutInflater inflater;
    private final List<String> items;
    private final View.OnClickListener buttonClickListener;

    public PermissionSettingsAdapter(Context context, List<String> items, View.OnClickListener buttonClickListener) {
        inflater = LayoutInflater.from(context);
        // Builds a new list, so the caller's list is not changed. getItemViewType depends on this
        // exact frame order.
        this.items = new ArrayList<>();
        this.items.add(context.getString(R.string.PERMISSION_DIALOG_TITLE));
        this.items.add("");
        this.items.addAll(items);
        this.items.add("");
        this.items.add(context.getString(R.string.PERMISSION_SETTINGS_GUIDE));
        this.items.add("btn");
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the five view type constants, 0 through 4, which the list uses to recycle
        // views.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Position checks come before the blank check, so the "btn" marker is never displayed and
        // the guide row is never treated as a spacer. An empty string among the caller's entries
        // would render as a spacer.
        if (position == items.size() - 1) {
            return VIEW_TYPE_BUTTON;
        } else if (position == items.size() - 2) {
            return VIEW_TYPE_GUIDE;
        } else if (position == 0) {
            return VIEW_TYPE_TITLE;
        } else {
            String item = items.get(position);
            if("".equals(item)) {
                return VIEW_TYPE_SPACE;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }
    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                return inflater.inflate(R.layout.permission_request_settings_item, parent, false);
            case VIEW_TYPE_GUIDE:
                return inflater.inflate(R.layout.permission_request_settings_guide, parent, false);
            case VIEW_TYPE_SPACE:
                return inflater.inflate(R.layout.permission_request_settings_space, parent, false);
            case VIEW_TYPE_BUTTON:
                return inflater.inflate(R.layout.permission_request_settings_button, parent, false);
            default:
                // Only the title type reaches the default branch.
                return inflater.inflate(R.layout.permission_request_settings_title, parent, false);
        }
    }

    @Override
    public void bindView(View view, String item, int position, int type) {
        // Title and spacer rows get no binding, so the title string kept in items is never set on
        // a view here.
        if (type == VIEW_TYPE_ITEM) {
            ((TextView) view).setText(PermissionUtils.getGroupLabel(item));
        } else if (type == VIEW_TYPE_GUIDE) {
            ((TextView) view).setText(item);
        } else if (type == VIEW_TYPE_BUTTON) {
            view.setOnClickListener(buttonClickListener);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Disables selection of every row. The button still reacts through the listener set on its
        // own view.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
