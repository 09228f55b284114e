/*
 * Wires the child views of a permission item row into the public fields of
 * PermissionRequestItemView by position, so the layout must keep icon, title, message and button
 * as its first four children, in that order. inflateAndBind inflates and binds in one step, and
 * unbindViews clears the four references.
 */
package com.weltelor.x.permission;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltelor.app.R;

import widget.VButton;
import widget.VImage;
import widget.VText;

public class PermissionItemBinder {
    public static void bindViews(PermissionRequestItemView itemView, View rootView) {
        ViewGroup rootLayout = (ViewGroup) rootView;
        // If the children are reordered, a ClassCastException is thrown here instead of the wrong
        // view being bound.
        itemView.icon = (VImage) rootLayout.getChildAt(0);
        itemView.title = (VText) rootLayout.getChildAt(1);
        itemView.message = (VText) rootLayout.getChildAt(2);
        itemView.actionButton = (VButton) rootLayout.getChildAt(3);
    }

    public static View inflateAndBind(PermissionRequestItemView itemView, LayoutInflater layoutInflater, ViewGroup parent) {
        View root = layoutInflater.inflate(R.layout.permission_request_item, parent, false);
        bindViews(itemView, root);
        return root;
    }

    public static void unbindViews(PermissionRequestItemView itemView) {
        itemView.icon = null;
        itemView.title = null;
        itemView.message = null;
        itemView.actionButton = null;
    }
}
