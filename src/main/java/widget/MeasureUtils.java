/*
 * Collapses a width and a height measure spec into one EXACTLY spec of a single size.
 */
package widget;

import android.view.View;

public class MeasureUtils {
    public static int resolveMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int size;

        // An exact width with both sizes positive takes the smaller. For example, EXACTLY 300 by
        // 200 gives 200. An AT_MOST 300 width with an EXACTLY 200 height takes the next branch and
        // also gives 200.
        if (widthMode == View.MeasureSpec.EXACTLY && widthSize > 0 && heightSize > 0) {
            size = Math.min(widthSize, heightSize);
        } else if ((widthMode != View.MeasureSpec.EXACTLY || widthSize <= 0)
                && ((heightMode == View.MeasureSpec.EXACTLY && heightSize > 0)
                || (widthSize >= heightSize))) {
            size = heightSize;
        } else {
            size = widthSize;
        }

        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
