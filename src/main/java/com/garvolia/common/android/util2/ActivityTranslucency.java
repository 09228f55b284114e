/*
 * Switches an Activity between translucent and opaque window modes by calling Activity methods
 * looked up by name through reflection. convertToTranslucent chooses a variant by API level. From
 * Lollipop on, it reads the activity's current options and passes them back in. Below Lollipop, it
 * calls the one-argument form. Every path catches any Throwable and passes it to
 * BaseApplication.instance.reportError, so a lookup or call failure never reaches the caller and
 * the activity simply stays in its current mode.
 */
package com.garvolia.common.android.util2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import com.garvolia.common.android.animation.BaseApplication;

import java.lang.reflect.Method;

public class ActivityTranslucency {
    private ActivityTranslucency() {
    }

    public static void convertFromTranslucent(Activity activity) {
        try {
            // jOOR's Reflect finds and invokes the no-argument method by name on the given
            // activity.
            org.joor.Reflect.on(activity).call("convertFromTranslucent");
        } catch (Throwable error) {
            BaseApplication.instance.reportError(error);
        }
    }

    public static void convertToTranslucent(Activity activity) {
        // Lollipop (API 21) and later use the variant that also takes ActivityOptions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertToTranslucentWithOptions(activity);
        } else {
            convertToTranslucentLegacy(activity);
        }
    }

    public static void convertToTranslucentLegacy(Activity activity) {
        try {
            Class<?> translucentConversionListenerClass = null;
            // The listener type is a nested class of Activity, so it is found by scanning declared
            // classes for a simple name containing that text; if several match, the last one
            // scanned wins.
            for (Class clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClass = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClass);
            method.setAccessible(true);
            // The argument is wrapped in an Object array so invoke receives one null listener
            // argument rather than a null varargs array.
            method.invoke(activity, new Object[]{null});
        } catch (Throwable error) {
            BaseApplication.instance.reportError(error);
        }
    }

    private static void convertToTranslucentWithOptions(Activity activity) {
        try {
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            // The options currently attached to the activity are read first so they are handed
            // back unchanged to the conversion call.
            Object options = getActivityOptions.invoke(activity);
            Class<?> translucentConversionListenerClass = null;
            for (Class clazz : Activity.class.getDeclaredClasses()) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClass = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                    translucentConversionListenerClass, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable error) {
            BaseApplication.instance.reportError(error);
        }
    }
}
