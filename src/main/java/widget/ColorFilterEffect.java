/*
 * Drives a view's hardware layer paint from the press and enabled changes that
 * ViewPressStateTracker reports. A press shows the lighting filter at once, a release fades its
 * multiply color to white over DURATION_LONG, and enabled changes animate a saturation filter over
 * DURATION_SHORT. Both animations share the single animator field, so starting either cancels the
 * other. onAnimationEnd then settles the layer: none for an enabled view, a desaturated hardware
 * layer for a disabled one. The press path applies colorFilter and the fade reads the start
 * channels, both of which setColorFilterColors sets, directly or through initFromAttributes.
 */
package widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.garvolia.common.android.AppResources;

public class ColorFilterEffect extends ViewPressStateTracker
        implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private Paint colorPaint = new Paint();
    private ValueAnimator animator = null;
    private LightingColorFilter colorFilter = null;
    private int startRed, startGreen, startBlue;
    private int endRed, endGreen, endBlue;
    public static final int DURATION_LONG = 1000, DURATION_SHORT = 400;
    private Paint saturationPaint = new Paint();
    private ColorMatrix saturationMatrix = new ColorMatrix();
    /**
     * Read each time the disabled state is applied.
     */
    public float disabledSaturation = 0.30f;
    /**
     * Field initializers run in order, so this starts at 0.30, and an enable animation before any
     * setSaturation call starts from there.
     */
    private float saturation = disabledSaturation;
    private static final boolean supportsLayerPaint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public ColorFilterEffect(View view) {
        super(view);
    }

    /**
     * Sets the multiply and add colors of the press filter
     */
    public void setColorFilterColors(int colorMul, int colorAdd) {
        colorFilter = new LightingColorFilter(colorMul, colorAdd);
        // Only the RGB channels are kept; 0xcccccc gives 204 for each start channel, which the
        // release fade raises toward 255.
        startRed = (colorMul & 0x00ff0000) >> 16;
        startGreen = (colorMul & 0x0000ff00) >> 8;
        startBlue = (colorMul & 0x000000ff);
        endRed = (colorAdd & 0x00ff0000) >> 16;
        endGreen = (colorAdd & 0x0000ff00) >> 8;
        endBlue = (colorAdd & 0x000000ff);
        colorPaint.setColorFilter(colorFilter);
        // onCancel re-checks the pressed and enabled state without animating, so any pending
        // change is applied with the new filter.
        onCancel();
    }

    public void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray ta = view.getContext().obtainStyledAttributes(attrs,
                    AppResources.ColorFilterStyleable.ColorFilter, 0, 0);
            // The default multiply 0xcccccc scales each channel to 204/255, about 80%, and the add
            // color 0 shifts nothing.
            int colorMul = ta.getColor(AppResources.ColorFilterStyleable.ColorFilter_colorMul,
                    0xcccccc);
            int colorAdd = ta.getColor(AppResources.ColorFilterStyleable.ColorFilter_colorAdd,
                    0x00000000);
            ta.recycle();
            setColorFilterColors(colorMul, colorAdd);
        } else {
            setColorFilterColors(0xcccccc, 0x00000000);
        }
    }

    /**
     * Disable a view by desaturating it.
     * @param disabledSaturation the saturation of a disabled view, from 0 to 1
     */
    public void setDisabledSaturation(float disabledSaturation) {
        this.disabledSaturation = disabledSaturation;
    }

    /**
     * Desaturate the view, and record the saturation so animations
     * know where to start from
     * @param saturation saturation of the view, from 0 to 1
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        saturationMatrix.setSaturation(saturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
        if (supportsLayerPaint) {
            view.setLayerPaint(saturationPaint);
        }
        view.invalidate();
    }

    @Override
    public void animateTransition(boolean toState, boolean animated) {
        // toState is false only when the view became disabled while still pressed; onAnimationEnd
        // then applies the desaturated layer at once.
        if (!toState) {
            // Cancel any animation and apply the end state immediately
            cancelAnimation();
            onAnimationEnd(null);   // Clean up
        } else {
            // Animate the saturation towards the current enabled state
            cancelAnimation();
            if (animated) {
                // The saturation paint is installed as the layer paint before the first update, so
                // the animation has a layer to filter.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, saturationPaint);
                // Runs from the last recorded saturation to 1 when enabled or to
                // disabledSaturation when disabled; enabling from 0.30 rises to 1 in 400 ms, and
                // onAnimationEnd then drops the layer.
                ValueAnimator saturationAnimator = ValueAnimator
                        .ofFloat(saturation, view.isEnabled() ? 1 : disabledSaturation)
                        .setDuration(ColorFilterEffect.DURATION_SHORT);
                animator = saturationAnimator;
                // Uses the separate saturation listener, because this object's own update method
                // drives the press fade.
                saturationAnimator.addUpdateListener(updateListener);
                saturationAnimator.addListener(this);
                saturationAnimator.start();
            } else {
                onAnimationEnd(null);
            }
        }
    }

    @Override
    public void onPressedChanged(boolean pressed) {
        cancelAnimation();
        if (pressed) {
            // A press shows the full filter at once, with no animation.
            colorPaint.setColorFilter(colorFilter);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, colorPaint);
        } else {
            // On release the filter fades back over DURATION_LONG. When it ends, onAnimationEnd
            // removes the layer, or on a disabled view switches it to the saturation paint.
            ValueAnimator paintAnimator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION_LONG);
            paintAnimator.addUpdateListener(this);
            paintAnimator.addListener(this);
            animator = paintAnimator;
            animator.start();
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Android's cancel reports onAnimationCancel and then onAnimationEnd to this listener,
            // so the layer is settled for the current enabled state before the caller applies its
            // own.
            animator.cancel();
            // A cancelled fade leaves an intermediate filter on colorPaint; this puts the
            // configured press filter back for the next press.
            colorPaint.setColorFilter(colorFilter);
            animator = null;
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // An enabled view drops the layer and its filter. A disabled view keeps a hardware layer
        // at disabledSaturation.
        if (view.isEnabled()) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, saturationPaint);
            setSaturation(disabledSaturation);
        }
        animator = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Clearing the field lets cancelAnimation skip an animator that has already stopped.
        animator = null;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            setSaturation(value);
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = animation.getAnimatedFraction();
        // Fades the multiply color from the start color to white
        int red = (int) (startRed + (255 - startRed) * value);
        int green = (int) (startGreen + (255 - startGreen) * value);
        int blue = (int) (startBlue + (255 - startBlue) * value);
        int newColor = (red << 16) + (green << 8) + blue;
        // The add color is 0 during the fade, so only multiplication remains; at fraction 1 the
        // multiply color is 0xffffff and the filter leaves colors unchanged.
        colorPaint.setColorFilter(new LightingColorFilter(newColor, 0));
        if (supportsLayerPaint) {
            view.setLayerPaint(colorPaint);
        }
        view.invalidate();
    }
}
