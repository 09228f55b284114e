package com.tantanx.camear;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tantanx.camear.callback.CameraCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A stand-in for the camera module's capture screen (an in-house AAR that no registry serves):
 * it asks the device's camera app for a picture, saves the picture it returns as a JPEG in the
 * cache folder and hands its path to {@link #cameraCallback}. The module's extras
 * ("camera_type", "camera_front_position": 1 front, 0 back) are passed on as the lens hint.
 */
public class CameraActivity extends Activity {
    public static final int ERROR_NO_CAMERA = -1;
    public static final int ERROR_CANCELLED = 0;
    public static final int ERROR_SAVE_FAILED = -2;

    /** Receives the result of the next capture; the caller clears it. */
    public static CameraCallback cameraCallback;

    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getIntent().getIntExtra("camera_front_position", 0) == 1) {
            capture.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            deliverError("no camera", ERROR_NO_CAMERA, e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        Object picture = data != null && data.getExtras() != null ? data.getExtras().get("data") : null;
        if (resultCode != RESULT_OK || !(picture instanceof Bitmap)) {
            deliverError("cancelled", ERROR_CANCELLED, null);
        } else {
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
                CameraCallback callback = cameraCallback;
                if (callback != null) callback.onPhotoCaptured(file.getAbsolutePath());
            } catch (IOException e) {
                deliverError("save failed", ERROR_SAVE_FAILED, e.getMessage());
            }
        }
        finish();
    }

    private void deliverError(String message, int code, String detail) {
        CameraCallback callback = cameraCallback;
        if (callback != null) callback.onError(message, code, detail);
    }
}
