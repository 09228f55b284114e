/*
 * A VFrame that drops the top system-window inset and passes the remaining insets on to the normal
 * fitting.
 */
package widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

public class NoTopInsetFrameLayout extends VFrame {
    public NoTopInsetFrameLayout(Context context) {
        super(context);
    }

    public NoTopInsetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoTopInsetFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Changes the caller's Rect in place before delegating, so the top edge gets no inset.
        insets.top = 0;
        return super.fitSystemWindows(insets);
    }
}
