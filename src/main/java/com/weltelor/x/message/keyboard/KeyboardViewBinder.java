/*
 * Looks up the keyboard's pager, page indicator and horizontal list by id and stores them in the
 * Keyboard's public fields; inflateAndBind first inflates the keyboard layout without attaching it
 * to the container.
 */
package com.weltelor.x.message.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltelor.app.R;

import widget.VList_Horizontal;
import widget.VPager;
import widget.VPagerCircleIndicator;

public class KeyboardViewBinder {

    public static void bindViews(Keyboard __root, View view) {
        // A view of another type throws ClassCastException; a missing id leaves the field null.
        __root.pager = (VPager) view.findViewById(R.id.pager);
        __root.pagerIndicator = (VPagerCircleIndicator) view.findViewById(R.id.pager_indicator);
        __root.stickerList = (VList_Horizontal) view.findViewById(R.id.hlist);

    }

    public static View inflateAndBind(Keyboard __root, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.messages_keyboard, container, false);
        bindViews(__root, view);
        return view;
    }

}
