package com.weltelor.abtest.model;

public class ExperimentRequest {
    private ABScope profile;
    private String key;
    /**
     * Used as the limit, in milliseconds, for waiting on the response.
     */
    private long timestamp;
    /**
     * True hands the wait to executeAsync; false blocks the calling thread for up to timestamp
     * milliseconds.
     */
    private boolean enabled;

    public ExperimentRequest(ABScope profile, String key, long timestamp, boolean enabled) {
        this.profile = profile;
        this.key = key;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }

    public ABScope getProfile() {
        return profile;
    }

    public String getKey() {
        return key;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
