/*
 * A VPager measured as a square by passing one combined spec, from
 * MeasureUtils.resolveMeasureSpec, as both width and height.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquareViewPager extends VPager {

    public SquareViewPager(Context context) {
        super(context);
    }

    public SquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int spec = MeasureUtils.resolveMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(spec, spec);
    }
}
