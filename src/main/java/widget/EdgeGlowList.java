/*
 * Replaces the list's top and bottom overscroll glows with effects shifted past the padding. On
 * the first measure with a real height, it reaches AbsListView's private glow fields by
 * reflection. It installs OffsetEdgeEffect instances whose bounds come from the measured width,
 * the padding and a 100 dp glow height. Each effect translates the canvas by its offset while
 * drawing. On release, each effect also runs a one-second animator that invalidates the list on
 * every frame.
 */
package widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.EdgeEffect;

import app.ui.viewutil.DisplayUtil;

import com.garvolia.common.android.animation.BaseApplication;

import java.lang.reflect.Field;

public class EdgeGlowList extends VList {
    public EdgeGlowList(Context context) {
        super(context);
    }

    public EdgeGlowList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EdgeGlowList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Cached in statics, so each reflective lookup happens once and is shared by every instance.
     */
    private static Field edgeGlowTopField = null;
    private static Field edgeGlowBottomField = null;

    /**
     * Set before the reflection work, so a failure is reported once and not retried on later
     * measures.
     */
    private boolean initialized = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured height of 1 or less is skipped, so installation waits for a pass with real
        // space.
        if (getMeasuredHeight() > 1 && !initialized) {
            initialized = true;
            try {
                if (edgeGlowTopField == null) {
                    edgeGlowTopField = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                    edgeGlowTopField.setAccessible(true);
                }
                // The glow bounds are 100 dp tall, converted to pixels.
                int glowHeight = DisplayUtil.dpToPx(100f);
                // The top effect is offset by the top padding. For example, 20 px padding and a
                // 300 px glow give bounds from y=20 to y=320.
                edgeGlowTopField.set(this, new OffsetEdgeEffect(getContext(), getPaddingTop(),
                        new Rect(0, getPaddingTop(), getMeasuredWidth(), getPaddingTop() + glowHeight)));

                if (edgeGlowBottomField == null) {
                    edgeGlowBottomField = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                    edgeGlowBottomField.setAccessible(true);
                }
                // The bottom effect mirrors the top one. Its offset is the negated bottom padding,
                // and its bounds end at the bottom padding line.
                edgeGlowBottomField.set(this, new OffsetEdgeEffect(getContext(), -getPaddingBottom(),
                        new Rect(0, getMeasuredHeight() - getPaddingBottom() - glowHeight, getMeasuredWidth(), getMeasuredHeight() - getPaddingBottom())));

            } catch (Exception e) {
                // Reflection failures are reported rather than thrown, so measurement still
                // completes.
                BaseApplication.instance.reportError(e);
            }
        }
    }

    /**
     * An edge glow that draws shifted vertically by offset and reports a fixed bounds rectangle.
     */
    public final class OffsetEdgeEffect extends EdgeEffect {

        private final int offset;
        private final Rect bounds;

        public OffsetEdgeEffect(Context context, int offset, Rect bounds) {
            super(context);
            this.offset = offset;
            this.bounds = bounds;
        }

        @Override
        public boolean draw(Canvas canvas) {
            // The shift applies only to this draw and is undone afterwards, so later drawing on
            // the shared canvas is unaffected.
            canvas.translate(0, -offset);
            boolean res = super.draw(canvas);
            canvas.translate(0, offset);
            return res;
        }


        /**
         * Returns the same rectangle whatever the direction.
         */
        public Rect getEdgeBounds(boolean forward) {
            return bounds;
        }


        @Override
        public void onRelease() {
            // This animator only invalidates the list each frame for one second, so the release
            // fade keeps being redrawn.
            ValueAnimator animator = ValueAnimator.ofFloat(0,1);
            animator.addUpdateListener(this::onAnimationUpdate);
            animator.setDuration(1000);
            animator.start();
            super.onRelease();
        }

        private void onAnimationUpdate(ValueAnimator animation) {
            EdgeGlowList.this.invalidate();
        }
    }
}
