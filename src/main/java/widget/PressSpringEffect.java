/*
 * Animates a pressed-in offset for a view from its touch events with rebound springs, exposing it
 * through clampedOffset and invalidating the view on each change. setSize derives threshold and
 * range and must run before touches arrive, since it also creates the long-press task that
 * ACTION_DOWN posts. A press drives offset from threshold / 2 toward size / 2. Leaving the view,
 * cancelling or lifting after a long press runs the release spring back. A plain tap runs the
 * cancel spring, which dips below rest and returns. With a callback set, a long press reports
 * onPress and releases report onRelease.
 */
package widget;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class PressSpringEffect {
    public boolean enabled = true;
    private SpringSystem springSystem;
    private Spring pressSpring;
    private Spring releaseSpring;
    /**
     * Used by the release and cancel springs; the press spring always uses its own 100 / 10
     * configuration.
     */
    private SpringConfig springConfig;
    private View view;
    public PressCallback callback;

    /**
     * Animated value: moves from threshold / 2 towards size / 2 while the view is pressed,
     * and back when it is released
     */
    private float offset;
    public float size;
    public float threshold;
    /**
     * The tap dip bottoms out here: the cancel spring passes through range / 2 at its midpoint.
     */
    private float range;
    private boolean pressed;
    private boolean longPressed;
    private Runnable longPressTask;

    public PressSpringEffect(View view) {
        springSystem = SpringSystem.create();
        springConfig = new SpringConfig(125.0, 12.0);
        this.view = view;
    }

    /**
     * A spring can overshoot past 1, which would push offset beyond size / 2 during a press; this
     * caps it there.
     */
    public float clampedOffset() {
        return offset > size / 2 ? size / 2 : offset;
    }

    public void setSize(float size) {
        this.size = size;
        // A negative size becomes 0, which makes threshold, range and offset 0 as well.
        this.size = this.size < 0 ? 0 : this.size;
        // A size of 100 gives threshold 90, range 72 and a resting offset of 45, and a full press
        // reaches 50.
        threshold = 0.9f * this.size;
        range = 0.8f * threshold;
        offset = threshold / 2;
        longPressTask = this::onLongPress;
    }

    private void onLongPress() {
        // Ignores a long-press task still posted after the press ended, such as a move out with no
        // callback set.
        if (!pressed)
            return;
        // Without a callback longPressed stays false, so a held press that lifts is treated as a
        // tap.
        if (callback != null) {
            longPressed = true;
            callback.onPress();
        }
    }

    /** @param springConfig a rebound.SpringConfig with the dynamics parameters for the release
                            animation */
    public void setSpringConfig(SpringConfig springConfig) {
        this.springConfig = springConfig;
    }

    /** Spring configuration for the release animation */
    public SpringConfig getSpringConfig() {
        return springConfig;
    }

    private static RectF getScreenBounds(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return new RectF(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
    }

    /**
     * Feed the touch events of the view to this method.
     * @param event the touch event
     * @return false if the press was cancelled, ended outside the view or after a long press
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                // Both springs are torn down, so a new press starts from a fresh spring instead of
                // mixing in updates from the previous gesture.
                pressSpring = stopSpring(pressSpring);
                releaseSpring = stopSpring(releaseSpring);
                view.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                pressed = true;
                startPressSpring();
                eventHandled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                RectF bounds = getScreenBounds(view);
                float x = event.getRawX();
                float y = event.getRawY();
                // Both sides use screen coordinates, so the test does not depend on where the view
                // sits in its parent.
                if (!bounds.contains(x, y) && pressed) {
                    pressSpring = stopSpring(pressSpring);
                    startReleaseSpring();
                    pressed = false;
                    eventHandled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    // After a long press, the lift is a release: onRelease is reported and the
                    // method returns false.
                    if (longPressed) {
                        pressSpring = stopSpring(pressSpring);
                        startReleaseSpring();
                        eventHandled = true;
                    } else {
                        // A tap clears both springs and the pending long-press task itself,
                        // because startReleaseSpring, which normally removes the task, is not
                        // called here; no onRelease is reported.
                        pressSpring = stopSpring(pressSpring);
                        releaseSpring = stopSpring(releaseSpring);
                        view.removeCallbacks(longPressTask);
                        startCancelSpring();
                        eventHandled = false;
                    }
                } else {
                    // An up after the press already ended, for example by moving out, counts as
                    // handled, so the method returns false.
                    eventHandled = true;
                }
                pressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressSpring = stopSpring(pressSpring);
                startReleaseSpring();
                eventHandled = true;
                pressed = false;
                break;
        }
        // The flag is inverted: true is returned for a down and for a tap lifted inside the view.
        return !eventHandled;
    }

    private Spring startPressSpring() {
        if (!enabled)
            return null;
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(new SpringConfig(100.0, 10.0));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Spring values 0 to 1 map offset from threshold / 2 to size / 2; with size 100, a
                // value of 0.5 gives 45 + 5 × 0.5 = 47.5.
                offset = (float) (threshold / 2 + (size - threshold) / 2 * spring.getCurrentValue());
                view.invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                spring.destroy();
            }
        });
        spring.setEndValue(1.0);
        pressSpring = spring;
        return spring;
    }

    private Spring startReleaseSpring() {
        // onRelease is reported and the long-press task removed even when the effect is disabled;
        // only the animation depends on enabled.
        if (callback != null) {
            longPressed = false;
            callback.onRelease();
            view.removeCallbacks(longPressTask);
        }
        if (!enabled)
            return null;
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(springConfig);
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Mirrors the press mapping, so it starts from the fully pressed size / 2, not
                // from wherever the press spring had reached, and ends at threshold / 2.
                offset = (float) (size / 2 - (size - threshold) / 2 * spring.getCurrentValue());
                view.invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                spring.destroy();
            }
        });
        spring.setEndValue(1.0);
        releaseSpring = spring;
        return spring;
    }

    public Spring startCancelSpring() {
        if (!enabled) {
            return null;
        }
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(springConfig);
        // Captured once, since offset itself changes on every update.
        final float startOffset = offset;
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float progress = (float) spring.getCurrentValue();
                // The first half dips from the starting offset to range / 2 and the second rises
                // to threshold / 2; with size 100 and a start of 50, progress 0.25 gives 50 − 14 ×
                // 0.5 = 43 and 0.75 gives 36 + 9 × 0.5 = 40.5.
                if (progress < 0.5f) {
                    offset = startOffset - (startOffset - range / 2) * progress * 2;
                } else {
                    // Reverse path
                    offset = range / 2 + ((threshold - range) / 2) * (progress - 0.5f) * 2;
                }
                view.invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                spring.destroy();
            }
        });
        spring.setEndValue(1.0);
        releaseSpring = spring;
        return spring;
    }

    private Spring stopSpring(Spring spring) {
        if (spring != null) {
            // Listeners are removed first, so the destroyed spring sends no further updates to
            // offset; returning null lets callers clear their field in the same statement.
            spring.removeAllListeners();
            spring.destroy();
        }
        return null;
    }

    /** Directly set the press progress, in the range 0 to 1 */
    public void setProgress(float progress) {
        if (!enabled)
            return;
        // Only the release spring is stopped before the offset is set directly.
        releaseSpring = stopSpring(releaseSpring);
        // Progress 0 is the resting threshold / 2 and 1 the fully pressed size / 2.
        offset = threshold / 2 + (size - threshold) / 2 * progress;
        view.invalidate();
    }


    /**
     * onPress comes from the long-press timeout. onRelease comes from each start of the release
     * spring, which covers moving out, cancelling and lifting after a long press.
     */
    public interface PressCallback {
        void onPress();
        void onRelease();
    }

    /** Resets the offset to threshold / 2 if it differs from it. */
    public void settleIfNeeded() {
        // Exact float comparison, so any offset left by a spring that stopped short of its end
        // counts as different.
        if (offset != threshold / 2)
            settle();
    }

    /** Sets the offset to threshold / 2 and redraws the view */
    public void settle() {
        offset = threshold / 2;
        view.invalidate();
    }
}
