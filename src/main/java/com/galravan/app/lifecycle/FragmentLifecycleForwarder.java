/*
 * Adapts androidx FragmentManager lifecycle events to a single FragmentCallbacks listener, with
 * one override per event. It holds no state beyond that listener and filters nothing, so every
 * event the manager reports reaches the listener, including events from child managers when it was
 * registered recursively. FragmentLifecycleRegistry creates one for each matching
 * FragmentActivity, with its broadcaster as the listener.
 */
package com.galravan.app.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * fragment 生命周期事件代理转发
 */
public class FragmentLifecycleForwarder extends FragmentManager.FragmentLifecycleCallbacks {

    /**
     * Must be non-null: every override calls it unconditionally, so a null listener would throw
     * NullPointerException on the first event.
     */
    private FragmentCallbacks listener;

    public FragmentLifecycleForwarder(FragmentCallbacks listener) {
        this.listener = listener;
    }

    /**
     * Each override calls super first and then passes the same arguments to the listener method
     * named for the event. The listener therefore sees each event after the base handling.
     */
    @Override
    public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        // Fires right before the fragment's onAttach, whereas onFragmentAttached below fires after
        // it.
        super.onFragmentPreAttached(fm, f, context);
        listener.onFragmentPreAttached(fm, f, context);
    }

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        super.onFragmentAttached(fm, f, context);
        listener.onFragmentAttached(fm, f, context);
    }

    @Override
    public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        // PreCreated fires before the fragment's onCreate and onFragmentCreated after it;
        // savedInstanceState is null when the fragment has no saved state.
        super.onFragmentPreCreated(fm, f, savedInstanceState);
        listener.onFragmentPreCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentCreated(fm, f, savedInstanceState);
        listener.onFragmentCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        super.onFragmentActivityCreated(fm, f, savedInstanceState);
        listener.onFragmentActivityCreated(fm, f, savedInstanceState);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        // v is the view returned from the fragment's onCreateView.
        super.onFragmentViewCreated(fm, f, v, savedInstanceState);
        listener.onFragmentViewCreated(fm, f, v, savedInstanceState);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment f) {
        super.onFragmentStarted(fm, f);
        listener.onFragmentStarted(fm, f);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        listener.onFragmentResumed(fm, f);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        listener.onFragmentPaused(fm, f);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment f) {
        super.onFragmentStopped(fm, f);
        listener.onFragmentStopped(fm, f);
    }

    /**
     * Carries the outgoing saved state.
     */
    @Override
    public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        // outState is passed on as the same reference, so entries the listener puts into it end up
        // in the bundle the manager saves.
        listener.onFragmentSaveInstanceState(fm, f, outState);
    }

    @Override
    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        // Reports only the view's teardown; the fragment's own teardown arrives later through
        // onFragmentDestroyed and then onFragmentDetached.
        super.onFragmentViewDestroyed(fm, f);
        listener.onFragmentViewDestroyed(fm, f);
    }

    @Override
    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        super.onFragmentDestroyed(fm, f);
        listener.onFragmentDestroyed(fm, f);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment f) {
        super.onFragmentDetached(fm, f);
        listener.onFragmentDetached(fm, f);
    }

}
