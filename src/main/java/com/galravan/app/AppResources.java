/*
 * Holds the numeric resource identifier used for the app's name string.
 */
package com.galravan.app;

public final class AppResources {

    private AppResources() {
    }

    public static final class Strings {
        public static final int app_name = 2131755098;
        private Strings(){}
    }
}
