/*
 * Drives a FragmentActivity through its whole lifecycle under Robolectric and records in one list
 * what the registered FragmentCallbacks and ActivityLifecycleAdapter receive. It checks that
 * activity and fragment steps arrive in a fixed interleaved order. Two extra callbacks remove
 * themselves from FragmentLifecycleRegistry during their first event, and the test checks that
 * each ran once while the others missed nothing. All registrations are static, so they are undone
 * in a finally block.
 */
package com.galravan.app.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleHooksTest {

    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches and creates the androidx fragment inside onCreate, so its first
            // two events come before the activity's resume.
            getSupportFragmentManager().beginTransaction().add(new Fragment(), "child").commitNow();
        }
    }

    private static String kind(Object fragment) {
        // Anything that is not an androidx Fragment counts as a platform fragment.
        return fragment instanceof Fragment ? "androidx" : "platform";
    }

    @Test
    public void activityAndFragmentStepsReachRegisteredCallbacks_evenAsSomeUnregisterThemselves() {
        final List<String> events = new ArrayList<>();
        FragmentCallbacks fragments = new FragmentCallbacks() {
            @Override
            public void onFragmentAttached(Object manager, Object fragment, Context context) {
                events.add(kind(fragment) + " fragment attached");
            }

            @Override
            public void onFragmentCreated(Object manager, Object fragment, Bundle savedInstanceState) {
                events.add(kind(fragment) + " fragment created");
            }

            @Override
            public void onFragmentResumed(Object manager, Object fragment) {
                events.add(kind(fragment) + " fragment resumed");
            }

            @Override
            public void onFragmentPaused(Object manager, Object fragment) {
                events.add(kind(fragment) + " fragment paused");
            }

            @Override
            public void onFragmentDestroyed(Object manager, Object fragment) {
                events.add(kind(fragment) + " fragment destroyed");
            }
        };
        ActivityLifecycleAdapter activities = new ActivityLifecycleAdapter() {
            @Override
            public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
                events.add("before create");
            }

            @Override
            public void afterActivityResume(Activity activity) {
                events.add("after resume");
            }

            @Override
            public void afterActivityDestroy(Activity activity) {
                events.add("after destroy");
            }
        };
        // two callbacks that unregister themselves on their first event, while the others go on
        final List<String> once = new ArrayList<>();
        // Unregisters itself from inside the dispatch of its own first event; two instances check
        // that removal mid-dispatch skips neither the second one nor the other callbacks.
        class Once extends FragmentCallbacks {
            @Override
            public void onFragmentAttached(Object manager, Object fragment, Context context) {
                once.add(kind(fragment) + " fragment attached");
                FragmentLifecycleRegistry.unregister(this);
            }
        }
        Once first = new Once();
        Once second = new Once();
        FragmentLifecycleRegistry.register(fragments);
        FragmentLifecycleRegistry.register(first);
        FragmentLifecycleRegistry.register(second);
        ActivityLifecycleHook.register(activities);
        try {
            // setup takes the activity through create, start and resume, so the recorded list
            // reaches "after resume" here.
            ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
            controller.pause().stop().destroy();
        } finally {
            FragmentLifecycleRegistry.unregister(fragments);
            FragmentLifecycleRegistry.unregister(first);
            FragmentLifecycleRegistry.unregister(second);
            ActivityLifecycleHook.unregister(activities);
        }
        // Each Once saw only the first attach, the platform one; after removing itself it missed
        // the androidx attach.
        assertEquals(Arrays.asList("platform fragment attached", "platform fragment attached"), once);

        // the platform fragment is the lifecycle ReportFragment that ComponentActivity adds
        assertEquals(Arrays.asList("before create", "platform fragment attached", "platform fragment created",
                "androidx fragment attached", "androidx fragment created", "after resume",
                "platform fragment resumed", "androidx fragment resumed",
                "platform fragment paused", "androidx fragment paused",
                "platform fragment destroyed", "androidx fragment destroyed", "after destroy"), events);
    }
}
