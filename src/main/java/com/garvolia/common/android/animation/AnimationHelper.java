package com.garvolia.common.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.garvolia.common.android.R;

/**
 * Builds property animators and plays them together; keeps one running animator per view.
 */
public class AnimationHelper {
    /** The library's standard ease: fast start, soft landing with a slight overshoot. */
    public static final Interpolator interpolator = new PolynomialInterpolator();

    private AnimationHelper() {
    }

    /**
     * An animator of target's float property (e.g. "ScaleX", "translationY") through values,
     * starting after delay ms and running duration ms.
     */
    public static ObjectAnimator createAnimator(Object target, String property, long delay, long duration,
                                                TimeInterpolator interpolator, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    public static ObjectAnimator ofFloat(Object target, String property, long delay, long duration,
                                         TimeInterpolator interpolator, float... values) {
        return createAnimator(target, property, delay, duration, interpolator, values);
    }

    public static ObjectAnimator animate(Object target, String property, long delay, long duration,
                                         TimeInterpolator interpolator, float... values) {
        return createAnimator(target, property, delay, duration, interpolator, values);
    }

    public static ObjectAnimator animateProperty(Object target, String property, long delay, long duration,
                                                 TimeInterpolator interpolator, float... values) {
        return createAnimator(target, property, delay, duration, interpolator, values);
    }

    public static ObjectAnimator scaleAnimator(Object target, String property, long delay, long duration,
                                               TimeInterpolator interpolator, float[] values) {
        return createAnimator(target, property, delay, duration, interpolator, values);
    }

    /**
     * An animator of target's float property to (or through) values; timing comes from the set it
     * is played in.
     */
    public static ObjectAnimator ofFloat(Object target, String property, float... values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }

    public static ObjectAnimator createFloatAnimator(Object target, String property, float... values) {
        return ofFloat(target, property, values);
    }

    /** An int animator through values that reports each value to listener. */
    public static ValueAnimator ofInt(ValueAnimator.AnimatorUpdateListener listener, TimeInterpolator interpolator,
                                      int... values) {
        ValueAnimator animator = ValueAnimator.ofInt(values);
        if (listener != null) {
            animator.addUpdateListener(listener);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        return animator;
    }

    public static ValueAnimator createIntAnimator(ValueAnimator.AnimatorUpdateListener listener,
                                                  TimeInterpolator interpolator, int... values) {
        return ofInt(listener, interpolator, values);
    }

    /** A set that plays the animators together, each with its own timing. */
    public static AnimatorSet playTogether(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public static AnimatorSet merge(Animator... animators) {
        return playTogether(animators);
    }

    public static AnimatorSet combine(Animator... animators) {
        return playTogether(animators);
    }

    /**
     * A set of the animators, together or one after another, all with the set's interpolator and
     * duration (ms).
     */
    public static AnimatorSet playTogether(boolean together, TimeInterpolator interpolator, long duration,
                                           Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        if (together) {
            set.playTogether(animators);
        } else {
            set.playSequentially(animators);
        }
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        set.setDuration(duration);
        return set;
    }

    public static AnimatorSet animatorSet(boolean together, TimeInterpolator interpolator, long duration,
                                          Animator... animators) {
        return playTogether(together, interpolator, duration, animators);
    }

    /** Runs action once when the animator ends or is cancelled. */
    public static void runOnEnd(Animator animator, final Runnable action) {
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                if (!done) {
                    done = true;
                    action.run();
                }
            }
        });
    }

    /**
     * Starts animator as the view's animation: the one started earlier for the view is cancelled
     * first.
     */
    public static void startAnimator(View view, Animator animator) {
        Object previous = view.getTag(R.id.animation_helper_animator);
        if (previous instanceof Animator && previous != animator) {
            ((Animator) previous).cancel();
        }
        view.setTag(R.id.animation_helper_animator, animator);
        animator.start();
    }

    public static void playAnimator(View view, Animator animator) {
        startAnimator(view, animator);
    }

    /** An AnimatorListener that overrides only the callbacks it needs. */
    public static class SimpleAnimatorListener extends AnimatorListenerAdapter {
    }
}
