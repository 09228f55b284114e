/*
 * Forces the frame to an exact width and height in the ratio aspectRatio, as width over height.
 * onMeasure picks the widest width the incoming specs allow, derives the height from it, and lets
 * FrameLayout measure its children against those exact specs.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Width divided by height. onMeasure divides by it, so zero would make the float division
     * infinite.
     */
    public float aspectRatio = 1f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        
        int width = 0;
        
        if (widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize > 0 && heightSpecSize > 0) {
            // Both sizes are known, so take the smaller of the offered width and the width the
            // height permits. For example, width 1000, height 400 and ratio 2 give min(1000, 800)
            // = 800.
            width = (int) Math.min(widthSpecSize, heightSpecSize * aspectRatio);
        } else if (widthSpecMode == MeasureSpec.EXACTLY && widthSpecSize > 0) {
            width = widthSpecSize;
        } else if (heightSpecMode == MeasureSpec.EXACTLY && heightSpecSize > 0) {
            width = (int) (heightSpecSize * aspectRatio);
        } else if (widthSpecSize < aspectRatio * heightSpecSize) {
            width = widthSpecSize;
        } else {
            width = (int) (aspectRatio * heightSpecSize);
        }

        // Height follows from the width, for example 800 / 2 = 400; the int cast truncates any
        // fraction.
        int height = (int) (width / aspectRatio);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
