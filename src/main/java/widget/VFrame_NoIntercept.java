package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A VFrame that never takes touches from its children, even with a touch or click listener set;
 * its dispatch interceptor still sees every event.
 */
public class VFrame_NoIntercept extends VFrame {
    public VFrame_NoIntercept(Context context) {
        super(context);
    }

    public VFrame_NoIntercept(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VFrame_NoIntercept(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
