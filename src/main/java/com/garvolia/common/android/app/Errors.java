package com.garvolia.common.android.app;

import android.util.Log;

import com.garvolia.common.android.animation.BaseApplication;

/**
 * Where library code without an application at hand reports the errors it catches.
 */
public final class Errors {

    private Errors() {
    }

    public static final class Reporter {

        private Reporter() {
        }

        /**
         * Hands the error to the running application; before it exists, the error is logged.
         */
        public static void report(Throwable e) {
            BaseApplication app = BaseApplication.instance;
            if (app != null) {
                app.reportError(e);
            } else {
                Log.e("Errors", "reported error", e);
            }
        }
    }
}
