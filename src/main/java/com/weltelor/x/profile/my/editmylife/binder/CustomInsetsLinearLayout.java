/*
 * A LinearLayout that copies the left, top and right system window insets into a four-slot array,
 * then zeroes them before passing them on, so that only the bottom inset still reaches the default
 * handling. Slot 3 is never written and stays 0.
 */
package com.weltelor.x.profile.my.editmylife.binder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomInsetsLinearLayout extends LinearLayout {
    private int[] insets = new int[4];

    public CustomInsetsLinearLayout(Context context) {
        super(context);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomInsetsLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the field itself, not a copy, and it holds values only after fitSystemWindows has
     * run.
     */
    public final int[] getInsets() {
        return this.insets;
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        this.insets[0] = insets.left;
        this.insets[1] = insets.top;
        this.insets[2] = insets.right;
        insets.left = 0;
        insets.top = 0;
        insets.right = 0;
        return super.fitSystemWindows(insets);
    }
}
