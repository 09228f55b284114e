package com.weltelor.longlink.api.options;

/**
 * LongLinkClientImpl相关配置信息
 */

public class SessionConfig {

    /**
     * Built only through SessionConfigBuilder, but the setters below let any field change
     * afterwards, so a shared instance is mutable.
     */
    private String dispatcherUrl;
    private String service;
    private String deviceId;
    private String authToken;
    private String userId;
    private float recvRate;
    private float sendRate;

    /**
     * Instantiates a new Session config.
     *
     * @param options       the options
     * @param dispatcherUrl the dispatcher URL
     * @param service       the service
     * @param deviceId      the device id
     * @param authToken     the auth token
     * @param userId        the user id
     * @param recvRate      the recv rate
     * @param sendRate      the send rate
     */
    private SessionConfig(ConnectOptions options, String dispatcherUrl, String service, String deviceId, String authToken, String userId, float recvRate, float sendRate) {
        // No field is checked here: unset builder values arrive as null strings and 0.0f rates.
        this.dispatcherUrl = dispatcherUrl;
        this.service = service;
        this.deviceId = deviceId;
        this.authToken = authToken;
        this.userId = userId;
        this.recvRate = recvRate;
        this.sendRate = sendRate;
    }

    public String getDispatcherUrl() {
        return dispatcherUrl;
    }

    public String getService() {
        return service;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserId() {
        return userId;
    }

    public float getRecvRate() {
        return recvRate;
    }

    public float getSendRate() {
        return sendRate;
    }

    public void setDispatcherUrl(String dispatcherUrl) {
        this.dispatcherUrl = dispatcherUrl;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRecvRate(float recvRate) {
        this.recvRate = recvRate;
    }

    public void setSendRate(float sendRate) {
        this.sendRate = sendRate;
    }


    /**
     * The type Session config builder.
     */
    public static final class SessionConfigBuilder {
        /**
         * Unset fields stay null and the rates stay 0.0f until the matching with method is called.
         */
        private String dispatcherUrl;
        private String service;
        private String deviceId;
        private String authToken;
        private String userId;
        private float recvRate;
        private float sendRate;
        private ConnectOptions options;

        /**
         * With dispatcher URL session config builder.
         *
         * @param dispatcherUrl the dispatcher URL
         * @return the session config builder
         */
        public SessionConfigBuilder withDispatcherUrl(String dispatcherUrl) {
            this.dispatcherUrl = dispatcherUrl;
            return this;
        }

        /**
         * With service session config builder.
         *
         * @param service the service
         * @return the session config builder
         */
        public SessionConfigBuilder withService(String service) {
            this.service = service;
            return this;
        }

        /**
         * With device id session config builder.
         *
         * @param deviceId the device id
         * @return the session config builder
         */
        public SessionConfigBuilder withDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        /**
         * With auth token session config builder.
         *
         * @param authToken the auth token
         * @return the session config builder
         */
        public SessionConfigBuilder withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        /**
         * With user id session config builder.
         *
         * @param userId the user id
         * @return the session config builder
         */
        public SessionConfigBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * With recv rate session config builder.
         *
         * @param recvRate the recv rate
         * @return the session config builder
         */
        public SessionConfigBuilder withRecvRate(float recvRate) {
            // Any float is accepted, including negative values or NaN; nothing in this builder
            // checks it.
            this.recvRate = recvRate;
            return this;
        }

        /**
         * With send rate session config builder.
         *
         * @param sendRate the send rate
         * @return the session config builder
         */
        public SessionConfigBuilder withSendRate(float sendRate) {
            this.sendRate = sendRate;
            return this;
        }

        /**
         * Build session config.
         *
         * @return the session config
         */
        public SessionConfig build() {
            // Each call returns a new SessionConfig from the builder's current values, so one
            // builder can produce several configs, and later with calls do not touch configs
            // already built.
            return new SessionConfig(this.options, this.dispatcherUrl, this.service, this.deviceId,
                    this.authToken, this.userId, this.recvRate, this.sendRate);
        }
    }
}
