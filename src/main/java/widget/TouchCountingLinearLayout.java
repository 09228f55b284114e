/*
 * Counts, across all instances, touch events whose pressure and both precisions are zero, then
 * dispatches every event normally.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchCountingLinearLayout extends LinearLayout {
    public TouchCountingLinearLayout(Context context) {
        super(context);
    }

    public TouchCountingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCountingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static, so one count is shared by every instance.
     */
    public static int zeroPressureTouchCount = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Counting stops once the count passes 10, so it settles at 11 at most.
        if (zeroPressureTouchCount <= 10) {
            if (ev.getPressure() == 0 &&
                    ev.getXPrecision() == 0 &&
                    ev.getYPrecision() == 0) {
                zeroPressureTouchCount++;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
