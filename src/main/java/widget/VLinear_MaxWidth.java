/*
 * Caps the width a LinearLayout measures to by rewriting the width spec before the normal measure
 * runs. setMaxWidth starts a new layout only when the value actually changes.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A VLinear that is never measured wider than maxWidth (px); 0 or less means no limit.
 */
public class VLinear_MaxWidth extends VLinear {
    private int maxWidth;

    public VLinear_MaxWidth(Context context) {
        super(context);
    }

    public VLinear_MaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VLinear_MaxWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With maxWidth 300, an EXACTLY 500 spec becomes EXACTLY 300, AT_MOST 500 becomes AT_MOST
        // 300, and UNSPECIFIED 500 becomes AT_MOST 300. Specs of 300 or less that are not
        // UNSPECIFIED pass through unchanged.
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
                    mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.AT_MOST : mode);
        } else if (maxWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // An UNSPECIFIED spec carries no bound, so it gets the cap here even when its size is
            // below it.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
