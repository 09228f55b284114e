// A stand-in for the camera SDK's ScreenUtils (com.tantanx.camear), which no registry serves: the
// Part of the stand-in for the camera module (com.tantanx.camear), which no registry serves: the
// screen size helper its callers use.
package com.tantanx.camear.utils;

import android.content.Context;

public class ScreenUtils {
    /** The height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The height of the display in pixels. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
