// A stand-in for the camera SDK's ScreenUtils (com.tantanx.camear), which no registry serves: the
// screen size helper its callers use.
package com.tantanx.camear.utils;

import android.content.Context;

public class ScreenUtils {
    /** The height of the screen in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

}
