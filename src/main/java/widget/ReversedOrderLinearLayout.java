/*
 * A LinearLayout that lays its children out normally but draws them last to first, so earlier
 * children paint over later ones where they overlap. Each constructor turns on custom drawing
 * order so that getChildDrawingOrder is consulted.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ReversedOrderLinearLayout extends LinearLayout {
    public ReversedOrderLinearLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReversedOrderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReversedOrderLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }


    /**
     * Only widens ViewGroup's protected method to public.
     */
    @Override
    public void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // For example, with 3 children, draw step 0 paints child 2 and step 2 paints child 0.
        return childCount - 1 - i;
    }
}
