/*
 * Process-wide singleton that runs one authorization request against an external activity and
 * reports the outcome to an AuthCallback. startAuth checks that the component resolves, stores the
 * callback and launches AuthActivity with a random request code. AuthActivity later calls
 * onResult, which invokes the stored callback and clears it. Only one callback is held at a time,
 * so a second startAuth before the result replaces the first.
 */
package com.weltelor.weltelor_opensdk_core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Random;

/*
 * Auth
 *
 */
public class OpenSdkAuth {

    private static final String TAG = "OpenSDK";

    private static final String PUTONG_PACKAGE = "com.p1.mobile.putong";
    private static final String OPEN_SDK_ACTIVITY = "com.p1.mobile.putong.core.ui.opensdk.OpenSdkAct";

    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_ERROR_MESSAGE = "errorMessage";
    private static final String EXTRA_STATE = "state";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile OpenSdkAuth instance;

    /**
     * Holds the callback between startAuth and onResult; while it is null, onResult does nothing.
     */
    private AuthCallback callback;

    public static OpenSdkAuth getInstance() {
        if (instance == null) {
            synchronized (OpenSdkAuth.class) {
                if (instance == null) {
                    instance = new OpenSdkAuth();
                }
            }
        }
        return instance;
    }

    /**
     * True only if the package manager resolves the explicit component, so a missing app or an
     * older version without that activity both give false.
     */
    public boolean isInstalled(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(PUTONG_PACKAGE, OPEN_SDK_ACTIVITY);
        PackageManager pm = activity.getPackageManager();
        return pm.resolveActivity(intent, 0) != null;
    }


    public void startAuth(Activity activity, String packageName, String clientId, String state, AuthCallback callback) {
        // 检测App
        Intent intent = new Intent();
        intent.setClassName(PUTONG_PACKAGE, OPEN_SDK_ACTIVITY);

        // If the component is missing, the callback is called right away and is never stored.
        if (!isInstalled(activity)) {
            callback.onFailure("Not installed or please upgrade the latest version");
            clearCallback();
        } else {
            this.callback = callback;
            // A plain startActivity is used here because the result comes back through onResult on
            // this singleton, not to the caller.
            activity.startActivity(AuthActivity.createIntent(activity,packageName,clientId,state, generateRequestCode()));
        }
    }

    private void clearCallback() {
        if (this.callback != null) {
            this.callback = null;
        }
    }

    public void onResult(int resultCode, Intent data) {
        if (callback != null) {
            // On RESULT_OK with data, code and state come from the extras and are null if absent.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String code = data.getStringExtra(EXTRA_CODE);
                    String state = data.getStringExtra(EXTRA_STATE);
                    callback.onSuccess(code, state);
                } else {
                    callback.onFailure("Example Auth failure");
                }
            } else {
                String errorMessage = "Example Auth failure";
                if (data != null) {
                    // If data lacks the errorMessage extra, the default message is replaced by
                    // null.
                    errorMessage = data.getStringExtra(EXTRA_ERROR_MESSAGE);
                }
                callback.onFailure(errorMessage);
            }

            // Cleared after either outcome, so each stored callback fires at most once.
            clearCallback();
        }
    }

    private int generateRequestCode() {
        Random rand = new Random();
        // Gives 0 to 65535, which fits the lower 16 bits that AppCompatActivity allows for request
        // codes.
        int requestCode = rand.nextInt(0x10000);
        return requestCode;
    }

    public interface AuthCallback {

        void onFailure(String errorMessage);

        void onSuccess(String code, String state);
    }
}
