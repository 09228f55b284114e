/*
 * When the adapter has more items than fit at 48 dp each, trims the list's height to an odd number
 * of 24 dp slots. That leaves whole 48 dp rows plus half of one showing. Otherwise, including with
 * no adapter or an empty one, it measures normally.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.viewutil.DisplayUtil;
import app.ui.viewutil.MeasureSpecUtil;

public class FitItemsList extends VList {
    public FitItemsList(Context context) {
        super(context);
    }

    public FitItemsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitItemsList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 限制一个最大高度
        if (getAdapter() == null || getAdapter().getCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int listHeight = MeasureSpecUtil.getSpecSize(heightMeasureSpec) - getPaddingBottom() - getPaddingTop();
            // For example, 500 px of room with 48 px per item fits 10. With 12 items, the list is
            // trimmed.
            if (listHeight / DisplayUtil.dpToPx(48f) < getAdapter().getCount()) {
                int height = listHeight / DisplayUtil.dpToPx(24f);
                // With 24 px slots, 500 px gives 20, which is even, so 19 × 24 = 456 px are kept:
                // nine full rows and a half. The original spec mode is kept.
                if (height % 2 == 1) {
                    height = height * DisplayUtil.dpToPx(24f);
                } else {
                    height = (height - 1) * DisplayUtil.dpToPx(24f);
                }
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        height + getPaddingBottom() + getPaddingTop(),
                        MeasureSpec.getMode(heightMeasureSpec)));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }

    }
}
