/*
 * A FrameLayout whose every constructor calls init and whose dispatchDraw only calls the parent,
 * so it lays out and draws just like a plain FrameLayout.
 */
package com.weltelor.x.message.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KeyboardFrameWithShadowOutside extends FrameLayout {
    public KeyboardFrameWithShadowOutside(Context context) {
        super(context);
        init(context);
    }

    public KeyboardFrameWithShadowOutside(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardFrameWithShadowOutside(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after super in every constructor, so any setup placed here applies both to code-created
     * views and to views inflated from XML.
     */
    private void init(Context context) {

    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
