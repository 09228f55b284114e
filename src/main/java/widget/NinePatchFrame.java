/*
 * Holds a nine-patch frame, either loaded from the TDrawableFramed attributes or set directly, and
 * draws it around the canvas clip area, pushed outward by the nine-patch's own padding. drawFrame
 * uses both the drawable and the padding, so setDrawable, or a loadAttributes call that finds a
 * frame, must come first.
 */
package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import com.garvolia.common.android.AppResources;

/**
 * A nine patch frame implementation
 */
public class NinePatchFrame {
    private NinePatchDrawable frameDrawable;
    private Rect padding;

    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.TDrawableFramed, defStyle, 0);
        frameDrawable = (NinePatchDrawable) ta.getDrawable(AppResources.ColorFilterStyleable.TDrawableFramed_frameDrawable);
        ta.recycle();
        if (frameDrawable != null) {
            setDrawable(frameDrawable);
        }
    }

    public void setDrawable(Drawable drawable) {
        frameDrawable = (NinePatchDrawable) drawable;
        padding = new Rect();
        frameDrawable.getPadding(padding);
    }

    public void drawFrame(Canvas canvas) {
        Rect rect = canvas.getClipBounds();
        // A clip of 0,0,100,50 with padding 4 on each side gives bounds -4,-4,104,54, so the
        // frame's content area lines up with the clip.
        frameDrawable.setBounds(rect.left - padding.left, rect.top - padding.top, rect.right + padding.right, rect.bottom + padding.bottom);
        frameDrawable.draw(canvas);
    }
}
