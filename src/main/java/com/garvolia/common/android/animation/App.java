package com.garvolia.common.android.animation;

/**
 * The running application, where code without a Context reaches it: set by
 * BaseApplication.onCreate.
 */
public final class App {
    public static BaseApplication me;

    private App() {
    }
}
