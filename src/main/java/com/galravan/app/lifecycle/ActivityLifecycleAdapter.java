/*
 * Gives an empty body to every ActivityLifecycleHook.ActivityCallback method, so a subclass
 * overrides only the events it needs and inherits no-ops for the rest. FragmentLifecycleRegistry
 * uses it this way and overrides only beforeActivityCreate. An instance receives nothing until it
 * is passed to ActivityLifecycleHook.register.
 */
package com.galravan.app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity 生命周期回调的空实现
 */
public class ActivityLifecycleAdapter implements ActivityLifecycleHook.ActivityCallback {

    @Override public void beforeActivityCreate(Activity activity, Bundle savedInstanceState){}
    @Override public void  afterActivityCreate(Activity activity, Bundle savedInstanceState){}

    @Override public void beforeActivityStart(Activity activity) {}
    @Override public void  afterActivityStart(Activity activity) {}

    @Override public void beforeActivityResume(Activity activity) {}
    @Override public void  afterActivityResume(Activity activity) {}

    @Override public void beforeActivityPause(Activity activity) {}
    @Override public void  afterActivityPause(Activity activity) {}

    @Override public void beforeActivityStop(Activity activity) {}
    @Override public void  afterActivityStop(Activity activity) {}

    @Override public void beforeActivityDestroy(Activity activity) {}
    @Override public void  afterActivityDestroy(Activity activity) {}
}
