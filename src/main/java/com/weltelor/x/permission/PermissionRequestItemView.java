/*
 * A RelativeLayout row for one permission group that binds its own child views once inflation
 * finishes, then accepts resource ids and a click handler to display.
 */
package com.weltelor.x.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import widget.VButton;
import widget.VImage;
import widget.VText;

public class PermissionRequestItemView extends RelativeLayout {
    public VImage icon;

    public VText title;

    public VText message;

    public VButton actionButton;

    public PermissionRequestItemView(Context context) {
        super(context);
    }

    public PermissionRequestItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionRequestItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view is both the holder of the fields and the root whose children are read, so
        // binding waits until inflation has added those children.
        PermissionItemBinder.bindViews(this, this);
    }

    public void bindContent(int iconId, int titleId, int textId, OnClickListener clickListener) {
        // onFinishInflate must have set all four fields first; the listener is attached to the
        // button only, not to the whole row.
        icon.setImageResource(iconId);
        title.setText(titleId);
        message.setText(textId);
        actionButton.setOnClickListener(clickListener);
    }
}
