package com.weltelor.longlink.api.util;

import android.app.Application;

/**
 * The application the long link runs in, set once by LongLink.init.
 */
public class ApplicationHolder {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
