package com.garvolia.common.android.animation;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The application base of the libraries: it keeps the running application where code without a
 * Context reaches it, and the one place where caught errors are reported.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    public static BaseApplication me;
    public static Context appContext;

    @Override
    public void onCreate() {
        instance = this;
        me = this;
        appContext = this;
        App.me = this;
        super.onCreate();
    }

    public void reportError(Throwable e) {
        Log.e("BaseApplication", "reported error", e);
    }

    private volatile boolean appForeground;

    /** The app has a logged-in user in front of it again (a login completed, or a return). */
    public void onAppForeground() {
        appForeground = true;
    }

    /** The app has no user in front of it (a logout, or it went to the background). */
    public void onAppBackground() {
        appForeground = false;
    }

    public boolean isAppForeground() {
        return appForeground;
    }
}
