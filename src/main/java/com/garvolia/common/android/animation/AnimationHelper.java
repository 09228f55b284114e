package com.garvolia.common.android.animation;

import android.view.animation.Interpolator;

/**
 * Animation helpers shared by the dialogs and screens.
 */
public class AnimationHelper {
    /** The library's standard ease: fast start, soft landing with a slight overshoot. */
    public static final Interpolator interpolator = new PolynomialInterpolator();

    private AnimationHelper() {
    }
}
