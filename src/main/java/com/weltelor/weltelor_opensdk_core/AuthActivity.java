/*
 * Bridges the caller and an external authorization activity. OpenSdkAuth.startAuth launches this
 * activity through createIntent. onCreate reads the extras and, on first creation only, starts the
 * OPEN_SDK_ACTIVITY component in PUTONG_PACKAGE for a result. onActivityResult passes the outcome
 * to the OpenSdkAuth singleton and then closes this activity.
 */
package com.weltelor.weltelor_opensdk_core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 授权界面，授权成功则返回code
 */
public class AuthActivity extends AppCompatActivity {

    private static final String PUTONG_PACKAGE = "com.p1.mobile.putong";
    private static final String OPEN_SDK_ACTIVITY = "com.p1.mobile.putong.core.ui.opensdk.OpenSdkAct";
    private static final String EXTRA_STATE = "state";
    private static final String EXTRA_CLIENT_ID = "clientId";
    private static final String EXTRA_PACKAGE_NAME = "packageName";

    public static final String EXTRA_REQUEST_CODE = "requestCode";

    private String callerPackageName;
    private String clientId;
    private String state;
    private int requestCode;

    /**
     * Stores each argument under the key that readExtras reads back; the request code is later
     * passed to startActivityForResult.
     */
    public static Intent createIntent(Context context, String packageName, String clientId, String state, int requestCode) {
        Intent intent =  new Intent(context, AuthActivity.class);
        intent.putExtra(EXTRA_STATE, state);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        // The bundle is non-null only when the activity is recreated, for example after rotation,
        // while the external activity is already open; launching again would start a second
        // request.
        if (savedInstanceState == null) {
            launchOpenSdk();
        }
    }

    private void launchOpenSdk() {
        Intent intent = new Intent();
        intent.setClassName(PUTONG_PACKAGE, OPEN_SDK_ACTIVITY);
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        intent.putExtra(EXTRA_PACKAGE_NAME, callerPackageName);
        intent.putExtra(EXTRA_STATE, state);
        startActivityForResult(intent, requestCode);
    }

    private void readExtras() {
        clientId = getIntent().getStringExtra(EXTRA_CLIENT_ID);
        callerPackageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        state = getIntent().getStringExtra(EXTRA_STATE);
        // A missing extra yields request code 0.
        requestCode =  getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OpenSdkAuth.getInstance().onResult(resultCode, data);
        finish();
    }
}
