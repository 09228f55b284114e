/*
 * A LinearLayout that draws a foreground drawable over its content by handing all foreground work
 * to a ForegroundDrawableHelper. Each constructor creates the helper and loads its attributes. The
 * view's drawable hooks then forward to it: verification, state changes, jumping to the current
 * state, size changes, drawing and touch. This keeps the foreground in step with the view's state,
 * size and touch point.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ForegroundLinearLayout extends LinearLayout implements ForegroundDrawableHelper.ForegroundHolder {

    /**
     * Owns the foreground drawable; every constructor assigns it.
     */
    ForegroundDrawableHelper foregroundHelper;

    public ForegroundLinearLayout(Context context) {
        super(context);
        initForegroundHelper(context, null, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initForegroundHelper(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initForegroundHelper(context, attrs, defStyleAttr);
    }

    private void initForegroundHelper(Context context, AttributeSet attrs, int defStyleAttr) {
        foregroundHelper = new ForegroundDrawableHelper(this);
        foregroundHelper.loadAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public void setForeground(Drawable drawable) {
        foregroundHelper.setForeground(drawable);
    }

    @Override
    public Drawable getForeground() {
        return foregroundHelper.getForeground();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the foreground here lets invalidations from that drawable redraw this view.
        return super.verifyDrawable(who) || foregroundHelper.isForeground(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        foregroundHelper.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        foregroundHelper.updateState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Foreground bounds are recomputed from the new size.
        foregroundHelper.invalidateBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so it sits above the background and children.
        foregroundHelper.drawForeground(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hotspot is updated before normal handling, so a touch-tracking foreground starts at
        // the touch point.
        foregroundHelper.updateHotspot(event);
        return super.onTouchEvent(event);
    }
}
