/*
 * Counts started activities across the process: the count going from zero to one marks the app
 * coming to the front, and going back to zero marks it going to the back, and at each change the
 * static isBackground flag flips and every listener is told. Registration with the Application is
 * lazy: getInstance tries it on each call until the stored context is an Application, so listeners
 * added earlier hear nothing until then.
 */
package com.garvolia.foxstatistics.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garvolia.foxstatistics.Statistics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app going to the front (first started activity) and to the back (last one stopped),
 * by counting started activities. It watches the application that Statistics.init stored, from
 * the first getInstance() after init.
 */
public class AppFrontBackManager implements Application.ActivityLifecycleCallbacks {

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }

    /**
     * True while no activity is started, including before the first one.
     */
    public static volatile boolean isBackground = true;

    /**
     * Built eagerly with the class, so getInstance needs no lock; only the registration step is
     * synchronized.
     */
    private static final AppFrontBackManager INSTANCE = new AppFrontBackManager();

    /**
     * Copy-on-write lets a listener add or remove listeners from inside onFront or onBack without
     * breaking the loop that is notifying them.
     */
    private final List<OnAppStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Not volatile, since only the lifecycle callbacks touch it and the platform delivers those on
     * the main thread.
     */
    private int startedCount;
    private boolean registered;

    private AppFrontBackManager() {
    }

    public static AppFrontBackManager getInstance() {
        INSTANCE.register(Statistics.getApplicationContext());
        return INSTANCE;
    }

    private synchronized void register(Context context) {
        if (registered || !(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    public void addListener(OnAppStatusListener listener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1) {
            isBackground = false;
            for (OnAppStatusListener listener : listeners) {
                listener.onFront();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards against a stop without a matching start, as when callbacks were registered after
        // an activity had already started; without it the count would go negative and the next
        // front change would be missed.
        if (startedCount == 0) {
            return;
        }
        startedCount--;
        if (startedCount == 0) {
            isBackground = true;
            for (OnAppStatusListener listener : listeners) {
                listener.onBack();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
