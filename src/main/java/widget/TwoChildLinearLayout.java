/*
 * Sizes exactly two children as if stacked vertically. The first child is measured into the space
 * left after the second child's declared height. The second child is then given an exact height.
 * The custom drawing order enabled in each constructor draws the children last to first. The
 * layout takes the full spec size only when both its layout params are match_parent; otherwise it
 * wraps the children plus padding.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.ui.viewutil.MeasureSpecUtil;

public class TwoChildLinearLayout extends LinearLayout {

    public TwoChildLinearLayout(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public TwoChildLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public TwoChildLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int childWidthSpaceSize = width - (getPaddingLeft() + getPaddingRight());
        int childHeightSpaceSize = height - (getPaddingTop() + getPaddingBottom());

        // Read as pixels, which assumes a fixed height, since match_parent and wrap_content are
        // negative constants.
        int lastChildHeight = getChildAt(1).getLayoutParams().height;

        // For example, 1000 px of child space and a 200 px second child leave the first child at
        // most 800 px.
        getChildAt(0).measure(MeasureSpecUtil.makeAtMostMeasureSpec(childWidthSpaceSize),
                MeasureSpecUtil.makeAtMostMeasureSpec(childHeightSpaceSize - lastChildHeight));

        if(getLayoutParams().height == LayoutParams.MATCH_PARENT) {
            // When this layout fills its parent's height, the second child takes whatever the
            // first left: 1000 - 600 = 400 if the first measured 600.
            lastChildHeight = childHeightSpaceSize -  getChildAt(0).getMeasuredHeight();
        }

        // A match_parent second child gets exactly the child width; otherwise it may be narrower.
        if(getChildAt(1).getLayoutParams().width == LayoutParams.MATCH_PARENT) {
            getChildAt(1).measure(MeasureSpecUtil.makeExactMeasureSpec(childWidthSpaceSize),
                    MeasureSpecUtil.makeExactMeasureSpec(lastChildHeight));
        }else {
            getChildAt(1).measure(MeasureSpecUtil.makeAtMostMeasureSpec(childWidthSpaceSize),
                    MeasureSpecUtil.makeExactMeasureSpec(lastChildHeight));
        }


        if(getLayoutParams().width == LayoutParams.MATCH_PARENT && getLayoutParams().height == LayoutParams.MATCH_PARENT) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }else {
            // The wrapped width follows only the first child.
            setMeasuredDimension(getChildAt(0).getMeasuredWidth() + getPaddingLeft() + getPaddingRight(),
                    getChildAt(0).getMeasuredHeight() + getChildAt(1).getMeasuredHeight() + getPaddingBottom() + getPaddingTop());
        }

    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With two children, the second is drawn first and the first is drawn on top of it.
        return childCount - i -1;
    }
}
