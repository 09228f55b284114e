/*
 * Drives OpenSdkAuth's hand-off through AuthActivity under Robolectric. startAuth starts
 * AuthActivity from the host. AuthActivity then starts TARGET for a result with the client id,
 * package name and state, and the returned code and state go to the callback before AuthActivity
 * finishes. When TARGET does not resolve, startAuth reports a failure and starts nothing; a
 * cancelled result reports its errorMessage extra.
 */
package com.weltelor.weltelor_opensdk_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OpenSdkAuthTest {

    private static final ComponentName TARGET =
            new ComponentName("com.p1.mobile.putong", "com.p1.mobile.putong.core.ui.opensdk.OpenSdkAct");

    @Test
    public void startsOtherAppAndHandsBackCodeAndState() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering TARGET makes the package manager resolve it; without this, startAuth takes
        // the not-installed path shown in the second test.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(TARGET);
        Recorder callback = new Recorder();

        OpenSdkAuth.getInstance().startAuth(host, "com.weltelor.app", "client-7", "s-1", callback);

        Intent authIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), authIntent.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();

        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(TARGET, started.intent.getComponent());
        assertEquals("client-7", started.intent.getStringExtra("clientId"));
        assertEquals("com.weltelor.app", started.intent.getStringExtra("packageName"));
        assertEquals("s-1", started.intent.getStringExtra("state"));
        // AuthActivity starts TARGET with the request code that startAuth put in its intent extra.
        assertEquals(authIntent.getIntExtra(AuthActivity.EXTRA_REQUEST_CODE, -1), started.requestCode);

        Intent result = new Intent().putExtra("code", "c-99").putExtra("state", "s-1");
        // Hands the result to AuthActivity as if TARGET had returned it, which reaches its
        // onActivityResult.
        shadowOf(auth).receiveResult(started.intent, Activity.RESULT_OK, result);

        assertEquals("success c-99 s-1", callback.result);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void reportsMissingAppAndCancelledAuth() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder missing = new Recorder();
        OpenSdkAuth.getInstance().startAuth(host, "com.weltelor.app", "client-7", "s-1", missing);
        assertEquals("failure Not installed or please upgrade the latest version", missing.result);
        assertNull(shadowOf(host).getNextStartedActivity());

        shadowOf(host.getPackageManager()).addActivityIfNotPresent(TARGET);
        Recorder cancelled = new Recorder();
        OpenSdkAuth.getInstance().startAuth(host, "com.weltelor.app", "client-7", "s-1", cancelled);
        // onResult is called on the singleton directly, without building AuthActivity; the
        // callback of the latest startAuth receives the errorMessage extra.
        OpenSdkAuth.getInstance().onResult(Activity.RESULT_CANCELED, new Intent().putExtra("errorMessage", "denied"));
        assertEquals("failure denied", cancelled.result);
    }

    /**
     * Keeps only the latest outcome as one string, so each assertion compares a single value.
     */
    private static class Recorder implements OpenSdkAuth.AuthCallback {
        String result;

        @Override
        public void onFailure(String errorMessage) {
            result = "failure " + errorMessage;
        }

        @Override
        public void onSuccess(String code, String state) {
            result = "success " + code + " " + state;
        }
    }
}
