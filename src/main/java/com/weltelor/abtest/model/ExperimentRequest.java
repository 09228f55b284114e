package com.weltelor.abtest.model;

public class ExperimentRequest {
    private ABScope scope;
    private String userId;
    /**
     * Used as the limit, in milliseconds, for waiting on the response.
     */
    private long timeoutMillis;
    /**
     * True hands the wait to executeAsync; false blocks the calling thread for up to timeoutMillis.
     */
    private boolean async;

    public ExperimentRequest(ABScope scope, String userId, long timeoutMillis, boolean async) {
        this.scope = scope;
        this.userId = userId;
        this.timeoutMillis = timeoutMillis;
        this.async = async;
    }

    public ABScope getScope() {
        return scope;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isAsync() {
        return async;
    }
}
