package com.tantanx.camear.callback;

/**
 * A stand-in for the camera module's result callback (the module, an in-house AAR, is served by
 * no registry): the path of the photo taken, or why none was.
 */
public interface CameraCallback {
    void onError(String message, int code, String detail);

    default void onPhotoCaptured(Object path) {
        onSuccess(path);
    }

    /** The photo's path, for callbacks that take the result under this name. */
    default void onSuccess(Object path) {
    }
}
