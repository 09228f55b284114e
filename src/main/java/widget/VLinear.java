/*
 * A plain LinearLayout under the library's name; its constructors only forward to the superclass,
 * and VLinear_MaxWidth builds on it.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The library's LinearLayout.
 */
public class VLinear extends LinearLayout {
    public VLinear(Context context) {
        super(context);
    }

    public VLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
