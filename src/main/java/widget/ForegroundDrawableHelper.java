package widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.garvolia.common.android.AppResources;

/**
 * A regular Drawable host implementation that implements {@link android.widget.FrameLayout#setForeground(Drawable)}, {@link android.widget.FrameLayout#getForeground()}
 * while supporting the foreground padding behavior described in {@link android.widget.FrameLayout#setForeground(Drawable)}. The foreground can also be set
 * through the ForegroundLayout attributes.
 */
public class ForegroundDrawableHelper {
    private View view;

    private Drawable foreground;
    private final Rect foregroundPadding = new Rect();

    private boolean foregroundInsidePadding = false;
    private boolean boundsChanged = false;
    private boolean restoreWillNotDraw = false;

    /**
     * ForegroundDrawableHelper could handle setForeground as normal foreground.
     * It could also use {@code View.background} drawable as foreground, which this flag enables.
     */
    private boolean backgroundAsForeground = false;

    /**
     * ForegroundHolder is the interface that View implement, which provide setForeground() and getForeground().
     */
    public interface ForegroundHolder {
        /**
         * View implement this method which could set foreground drawable.
         * @param drawable foreground drawable.
         */
        void setForeground(Drawable drawable);

        /**
         * Return the foreground drawable.
         * @return foreground drawable.
         */
        Drawable getForeground();
    }

    /**
     * ForegroundDrawable is constructed from View that implement ForegroundHolder.
     * @param view the view that implement ForegroundHolder.
     */
    public ForegroundDrawableHelper(View view) {
        this.view = view;
    }

    /**
     * Initialize parameters from AttributeSet.
     * @param context View.getContext().
     * @param attrs View's AttributeSet.
     * @param defStyle View's defStyle.
     */
    protected void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Start from the view's own padding. This is used only when foregroundInsidePadding is set
        // and the background did not supply its own padding.
        foregroundPadding.left = view.getPaddingLeft();
        foregroundPadding.top = view.getPaddingTop();
        foregroundPadding.right = view.getPaddingRight();
        foregroundPadding.bottom = view.getPaddingBottom();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.ColorFilterStyleable.ForegroundLayout, defStyle, 0);
        Drawable d = typedArray.getDrawable(AppResources.ColorFilterStyleable.ForegroundLayout_foreground);
        foregroundInsidePadding = typedArray.getBoolean(AppResources.ColorFilterStyleable.ForegroundLayout_foregroundInsidePadding_, false);
        backgroundAsForeground = typedArray.getBoolean(AppResources.ColorFilterStyleable.ForegroundLayout_backgroundAsForeground, false);

        // do not overwrite foregroundInsidePadding if it is true.
        if (!foregroundInsidePadding && view.getBackground() instanceof NinePatchDrawable) {
            NinePatchDrawable npd = (NinePatchDrawable) view.getBackground();
            // getPadding writes the nine-patch padding into foregroundPadding, replacing the view
            // padding copied above, and returns true only when that padding is nonzero. The
            // foreground is then inset by the background's padding.
            if (npd != null && npd.getPadding(foregroundPadding)) {
                foregroundInsidePadding = true;
            }
        }

        // first to get foreground from background drawable
        Drawable backgroundDrawable = view.getBackground();
        // When backgroundAsForeground is set and a background exists, it takes priority over the
        // foreground attribute.
        if (backgroundAsForeground && backgroundDrawable != null) {
            setForeground(backgroundDrawable);
        } else if (d != null){
            setForeground(d);
        }

        typedArray.recycle();
    }

    /**
     * Set the drawable as a foreground to this view. The foreground drawable will draw on top of the children of the view.
     * @param d The Drawable to be drawn on top of the children.
     */
    public void setForeground(Drawable d) {
        // Identity check, so setting the same drawable again skips the relayout and invalidate.
        if (foreground != d) {
            if (foreground != null) {
                // Detach the old drawable so its invalidations and scheduled animation frames no
                // longer reach this view.
                foreground.setCallback(null);
                view.unscheduleDrawable(foreground);
            }

            foreground = d;

            if (d != null) {
                // A view marked willNotDraw skips drawing, and the foreground would never appear.
                // The flag is restored when the foreground is cleared.
                if (view.willNotDraw()) {
                    restoreWillNotDraw = true;
                }
                view.setWillNotDraw(false);
                d.setCallback(view);
                if (d.isStateful()) {
                    // Sync the state right away so a view that is already pressed or selected
                    // shows the matching state without waiting for the next refresh.
                    d.setState(view.getDrawableState());
                }
            } else {
                if (restoreWillNotDraw) {
                    view.setWillNotDraw(true);
                    restoreWillNotDraw = false;
                }
            }
            // Bounds are not computed here. drawForeground computes them for the new
            // drawable on its next pass.
            boundsChanged = true;
            view.requestLayout();
            view.invalidate();
        }
    }

    /**
     * Return the drawable used as a foreground.
     *
     * @return The drawable used as the foreground
     */
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * While refreshDrawableState, updateDrawableState to foreground
     */
    protected void updateState() {
        if ((foreground != null) && foreground.isStateful()) {
            foreground.setState(view.getDrawableState());
        }
    }

    /**
     * Tell ForegroundDrawable if it holds drawable as foreground.
     * @param who drawable try to be checked
     * @return true if ForegroundDrawable holds who and use it as foreground.
     */
    protected boolean isForeground(Drawable who) {
        return who == foreground;
    }

    /**
     * drawableJumpToCurrentState for the foreground
     */
    protected void jumpToCurrentState() {
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    /**
     * Invalidate bounds if the view size is changed. So that bounds will be recalculated in drawForeground()
     */
    protected void invalidateBounds() {
        boundsChanged = true;
    }

    /**
     * Draw foreground to canvas
     * @param canvas the foreground is drawn on
     */
    protected void drawForeground(Canvas canvas) {
        if (foreground != null) {
            final Drawable foreground = this.foreground;

            if (boundsChanged) {
                // Bounds are computed lazily, once per invalidateBounds() call rather than on
                // every frame. For example, a 200x100 view with padding 10 on all sides gets
                // bounds 10,10,190,90.
                boundsChanged = false;
                // Size comes from the layout position, and bounds are in the view's local
                // coordinates starting at 0,0.
                final int w = view.getRight() - view.getLeft();
                final int h = view.getBottom() - view.getTop();

                if (foregroundInsidePadding) {
                    foreground.setBounds(foregroundPadding.left, foregroundPadding.top,
                            w - foregroundPadding.right, h - foregroundPadding.bottom);
                } else {
                    foreground.setBounds(0, 0, w, h);
                }
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void updateHotspot(MotionEvent event) {
        // setHotspot exists from API 21. Setting it only on ACTION_DOWN makes effects such as
        // ripples start at the touch point.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Drawable foregroundDrawable = foreground;
            if (foregroundDrawable != null) {
                foregroundDrawable.setHotspot(event.getX(), event.getY());
            }
        }
    }
}
