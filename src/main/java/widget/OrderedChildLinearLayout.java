/*
 * Stacks its children vertically in an order set by setChildOrder, doing its own measuring and
 * layout instead of LinearLayout's. Both passes walk the children through getOrderedChildAt and
 * skip GONE ones. Each advances a running total by a child's margins and measured height, so the
 * two passes must see the same order. If the last child is wrap_content, it gets a minimum height
 * that fills what is left of the offered height.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.viewutil.DisplayUtil;
import app.ui.viewutil.MeasureSpecUtil;

public class OrderedChildLinearLayout extends LinearLayout {

    public OrderedChildLinearLayout(Context context) {
        super(context);
    }

    public OrderedChildLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderedChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Width is taken from the spec whatever its mode, and padding is not subtracted.
        int width = MeasureSpecUtil.getSpecSize(widthMeasureSpec);
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getOrderedChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // For example, with 800 px offered and 500 px used above, the last wrap_content child
            // gets a 300 px minimum.
            if (i == getChildCount() - 1 && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                getOrderedChildAt(i).setMinimumHeight(MeasureSpecUtil.getSpecSize(heightMeasureSpec) - totalHeight);
            }
            // Fixed heights are exact. match_parent and wrap_content, both negative constants, get
            // a very large at-most bound.
            child.measure(MeasureSpecUtil.makeExactMeasureSpec(width),
                    lp.height >= 0
                            ? MeasureSpecUtil.makeExactMeasureSpec(lp.height)
                            : MeasureSpecUtil.makeAtMostMeasureSpec(DisplayUtil.dpToPx(1000000f)));

            totalHeight += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
        }
        // The layout's own height is the stacked total; the height spec is ignored here.
        setMeasuredDimension(width, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getOrderedChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // Each child spans the full width from x=0 and sits below the previous one plus its
            // own top margin. Horizontal margins are not applied.
            child.layout(0,
                    top + lp.topMargin,
                    r - l,
                    top + child.getMeasuredHeight() + lp.topMargin);
            top += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    /**
     * Maps display position to child index, and null means natural order. Its length must cover
     * getChildCount, and each entry must be a valid child index.
     */
    private int[] childOrder;

    public View getOrderedChildAt(int idx) {
        if (childOrder == null) {
            return getChildAt(idx);
        } else {
            return getChildAt(childOrder[idx]);
        }
    }

    public void setChildOrder(int[] childOrder) {
        this.childOrder = childOrder;
    }
}
