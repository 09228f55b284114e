package com.weltelor.oneid;

import android.content.Context;

/**
 * Holds the application context and the debug flag for the oneid helpers. init(..) must run
 * before OneIdStorage is first used, since OneIdStorage opens its preferences at class load.
 */
public class OneIdConfig {

    private static Context context;
    private static boolean debug;

    public static void init(Context ctx, boolean isDebug) {
        context = ctx == null ? null : ctx.getApplicationContext();
        debug = isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

}
