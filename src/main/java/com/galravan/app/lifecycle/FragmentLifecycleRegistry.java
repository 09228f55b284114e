/*
 * Funnels fragment lifecycle events from activities created after this class is initialized into
 * one listener set. Its static initializer registers an ActivityLifecycleHook callback. Before
 * each activity's onCreate, that callback attaches a recursive platform listener on Android O and
 * later. When the activity class descends from androidx FragmentActivity, it also attaches a
 * recursive androidx listener; both feed the single broadcaster. The broadcaster fans each event
 * out to the listeners added through register. Activities created before the class loads get no
 * listeners, so it must be touched, for example by register, before those activities are created.
 */
package com.galravan.app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 目前的 hook 监听者
 */
public class FragmentLifecycleRegistry {

    // 当前所有的 监听者
    private static Set<FragmentCallbacks> listeners = new CopyOnWriteArraySet<>();

    // 分发中心组件
    private static FragmentCallbacks broadcaster = new FragmentCallbacks() {
        // Each event calls super first and then fans out to every registered listener with
        // unchanged arguments, in the order they registered; a listener that registers or
        // unregisters one meanwhile changes the next event's fan-out, not this one's. Manager and
        // fragment are typed Object so that platform and androidx events share one listener type.
        @Override
        public void onFragmentPreAttached(Object manager, Object fragment, Context context) {
            super.onFragmentPreAttached(manager, fragment, context);
            // With an empty set this loop does nothing, so events that arrive before any register
            // call are dropped rather than queued.
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentPreAttached(manager, fragment, context);
            }
        }

        @Override
        public void onFragmentAttached(Object manager, Object fragment, Context context) {
            super.onFragmentAttached(manager, fragment, context);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentAttached(manager, fragment, context);
            }
        }

        @Override
        public void onFragmentPreCreated(Object manager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentPreCreated(manager, fragment, savedInstanceState);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentPreCreated(manager, fragment, savedInstanceState);
            }
        }

        @Override
        public void onFragmentCreated(Object manager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentCreated(manager, fragment, savedInstanceState);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentCreated(manager, fragment, savedInstanceState);
            }
        }

        @Override
        public void onFragmentActivityCreated(Object manager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(manager, fragment, savedInstanceState);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentActivityCreated(manager, fragment, savedInstanceState);
            }
        }

        // v passes through untouched, so every listener receives the same View instance.
        @Override
        public void onFragmentViewCreated(Object manager, Object fragment, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(manager, fragment, v, savedInstanceState);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentViewCreated(manager, fragment, v, savedInstanceState);
            }
        }

        @Override
        public void onFragmentStarted(Object manager, Object fragment) {
            super.onFragmentStarted(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentStarted(manager, fragment);
            }
        }

        @Override
        public void onFragmentResumed(Object manager, Object fragment) {
            super.onFragmentResumed(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentResumed(manager, fragment);
            }
        }

        @Override
        public void onFragmentPaused(Object manager, Object fragment) {
            super.onFragmentPaused(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentPaused(manager, fragment);
            }
        }

        @Override
        public void onFragmentStopped(Object manager, Object fragment) {
            super.onFragmentStopped(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentStopped(manager, fragment);
            }
        }

        // Every listener receives the same outState bundle in turn, so a later listener sees
        // entries that an earlier one added.
        @Override
        public void onFragmentSaveInstanceState(Object manager, Object fragment, Bundle outState) {
            super.onFragmentSaveInstanceState(manager, fragment, outState);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentSaveInstanceState(manager, fragment, outState);
            }
        }

        @Override
        public void onFragmentViewDestroyed(Object manager, Object fragment) {
            super.onFragmentViewDestroyed(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentViewDestroyed(manager, fragment);
            }
        }

        @Override
        public void onFragmentDestroyed(Object manager, Object fragment) {
            super.onFragmentDestroyed(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentDestroyed(manager, fragment);
            }
        }

        @Override
        public void onFragmentDetached(Object manager, Object fragment) {
            super.onFragmentDetached(manager, fragment);
            for (FragmentCallbacks listener : listeners) {
                listener.onFragmentDetached(manager, fragment);
            }
        }
    };

    static {
        // Calling register forces ActivityLifecycleHook to initialize, which installs the
        // Instrumentation proxy, so loading this class is enough to start the whole chain.
        ActivityLifecycleHook.register(new ActivityLifecycleAdapter() {
            @Override
            public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
                // The platform FragmentManager's registerFragmentLifecycleCallbacks exists only
                // from API 26; below that, only the androidx path can attach.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Activity create 之前 监听它
                    activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleDelegate(broadcaster), true);
                }

                // Walks from the concrete class up through its superclasses, looking for androidx
                // FragmentActivity by name; for class C extends B extends FragmentActivity, C and
                // B fail the test and the third pass matches.
                Class<? extends Activity> activityClass = activity.getClass();

                Class<?> fragmentActivityClass;
                // Any Throwable from the walk or the cast is swallowed; this activity then gets no
                // androidx listener, while a platform listener already added above stays.
                try {
                    // The loop ends once the walk reaches Object; an activity that never passes
                    // through FragmentActivity leaves with only the platform listener, if any.
                    while ((Class<?>) activityClass!=Object.class && activityClass!=null) {
                        String className = activityClass.getName();
                        if ("androidx.fragment.app.FragmentActivity".equals(className)) {
                            // Registers recursively on the result of getSupportFragmentManager(), and returns at the first
                            // match. Each activity therefore gets at most one androidx listener
                            // from this path.
                            fragmentActivityClass = FragmentActivity.class;
                            ((FragmentActivity) fragmentActivityClass.cast(activity)).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleForwarder(broadcaster), true);
                            return;
                        }
                        else if ("androidx.fragment.app.FragmentActivity".equals(className)) {
                            fragmentActivityClass = FragmentActivity.class;
                            ((FragmentActivity) fragmentActivityClass.cast(activity)).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentLifecycleForwarder(broadcaster), true);
                            return;
                        }

                        // The cast is unchecked; the variable only feeds getName and
                        // getSuperclass, so classes above Activity pass through it without error.
                        activityClass = (Class<? extends Activity>) activityClass.getSuperclass();
                    }
                }
                catch (Throwable e) {
                }
            }
        });
    }


    /**
     * Takes effect from the next event of any activity already wired, because the broadcaster
     * reads the set at dispatch time; an equal listener added twice is stored once.
     */
    public static void register(FragmentCallbacks listener) {
        listeners.add(listener);
    }

    /**
     * Removing an absent listener leaves the set unchanged; forwarders already attached stay, so
     * only the fan-out shrinks.
     */
    public static void unregister(FragmentCallbacks listener) {
        listeners.remove(listener);
    }

}
