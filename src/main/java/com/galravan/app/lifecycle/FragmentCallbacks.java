/*
 * Lifecycle hooks whose manager and fragment parameters are typed as Object, so one subclass can
 * be fed by forwarders over different fragment APIs. FragmentLifecycleDelegate is one such
 * forwarder: it calls the matching method with its own manager and fragment objects. Each body is
 * empty, so overriding a single stage is enough and unhandled stages do nothing.
 */
package com.galravan.app.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Fragment 生命周期回调。manager 与 fragment 是平台或 androidx 的对象，两者共用这一个回调类型；
 * 每个方法默认什么都不做，子类只覆盖关心的阶段。
 */
public abstract class FragmentCallbacks {

    /**
     * A subclass must cast manager and fragment back to the classes of whichever forwarder
     * delivered them, using an instanceof check first when more than one kind may arrive.
     */
    public void onFragmentPreAttached(Object manager, Object fragment, Context context) {
    }

    public void onFragmentAttached(Object manager, Object fragment, Context context) {
    }

    public void onFragmentPreCreated(Object manager, Object fragment, Bundle savedInstanceState) {
    }

    public void onFragmentCreated(Object manager, Object fragment, Bundle savedInstanceState) {
    }

    public void onFragmentActivityCreated(Object manager, Object fragment, Bundle savedInstanceState) {
    }

    /**
     * This is the only hook that receives the fragment's newly created view, as v.
     */
    public void onFragmentViewCreated(Object manager, Object fragment, View v, Bundle savedInstanceState) {
    }

    public void onFragmentStarted(Object manager, Object fragment) {
    }

    public void onFragmentResumed(Object manager, Object fragment) {
    }

    public void onFragmentPaused(Object manager, Object fragment) {
    }

    public void onFragmentStopped(Object manager, Object fragment) {
    }

    public void onFragmentSaveInstanceState(Object manager, Object fragment, Bundle outState) {
    }

    public void onFragmentViewDestroyed(Object manager, Object fragment) {
    }

    public void onFragmentDestroyed(Object manager, Object fragment) {
    }

    public void onFragmentDetached(Object manager, Object fragment) {
    }
}
