/*
 * Static helpers that drive a RadarRipple. One helper builds a repeating animator that asks the
 * ripple for a new ring each second. A click binding adds a ring, animates the clicked view and
 * then notifies the caller. A toggle starts or resumes an animator.
 */
package com.weltelor.app.view.radar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import common.listener.ClickCallback;

import com.garvolia.common.android.animation.AnimationHelper;

public class RadarAnimations {

    public static Animator createRippleAnimator(RadarRipple ripple) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        // Repeating forever, the animator adds a ring on each 1000 ms repeat; onAnimationEnd,
        // reached when it is cancelled or ended, stops the ripple's own frame animator.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimationHelper.SimpleAnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                ripple.start();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                ripple.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ripple.stop();
            }
        });
        return animator;
    }

    public static void bindRippleClick(
            RadarRipple ripple,
            ImageView view,
            ClickCallback cb) {
        view.setOnClickListener(v -> onRippleClick(ripple, view, cb, v));
    }

    private static void onRippleClick(RadarRipple ripple, ImageView view, ClickCallback radarClick, View v) {
        ripple.start();
        AnimationHelper.startAnimator(view, createViewAnimator(view));
        radarClick.onClick();
    }

    public static Animator createViewAnimator(View view) {
        return AnimationHelper.combine(new Animator[]{});
    }

    public static void toggleAnimator(Animator animator) {
        // A paused animator resumes where it stopped; otherwise start() begins again from the
        // first frame.
        if (animator.isPaused()) {
            animator.resume();
        } else {
            animator.start();
        }
    }
}
