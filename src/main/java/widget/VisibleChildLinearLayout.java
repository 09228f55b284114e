/*
 * Adds a helper that reports whether at least two of the first max children are VISIBLE.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class VisibleChildLinearLayout extends LinearLayout {
    public VisibleChildLinearLayout(Context context) {
        super(context);
    }

    public VisibleChildLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibleChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean hasTwoVisibleUpTo(int max) {
        // Returns false whenever max equals the child count, even if two children are visible.
        if (max == getChildCount()) {
            return false;
        }
        int count = 0;
        for (int i = 0; i < max; i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                count++;
            }
            // Returns at the second visible child found; INVISIBLE and GONE children are not
            // counted.
            if (count >= 2) {
                return true;
            }
        }

        return false;
    }
}
