package com.garvolia.foxstatistics.upload;

/**
 * Where the uploaders send their batches: the full URL of the upload endpoint. Until it is set,
 * events are only stored.
 */
public class UploadConfig {

    private static volatile String serverUrl;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
