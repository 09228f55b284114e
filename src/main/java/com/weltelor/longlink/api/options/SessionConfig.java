package com.weltelor.longlink.api.options;

/**
 * LongLinkClientImpl相关配置信息
 */

public class SessionConfig {

    /**
     * Built only through SessionConfigBuilder, but the setters below let any field change
     * afterwards, so a shared instance is mutable.
     */
    private String appKey;
    private String token;
    private String userId;
    private String region;
    private String platform;
    private float recvRate;
    private float sendRate;

    /**
     * Instantiates a new Session config.
     *
     * @param options  the options
     * @param appKey   the app key
     * @param token    the token
     * @param userId   the user id
     * @param region   the region
     * @param platform the platform
     * @param recvRate the recv rate
     * @param sendRate the send rate
     */
    private SessionConfig(ConnectOptions options, String appKey, String token, String userId, String region, String platform, float recvRate, float sendRate) {
        // No field is checked here: unset builder values arrive as null strings and 0.0f rates.
        this.appKey = appKey;
        this.token = token;
        this.userId = userId;
        this.region = region;
        this.platform = platform;
        this.recvRate = recvRate;
        this.sendRate = sendRate;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getRegion() {
        return region;
    }

    public String getPlatform() {
        return platform;
    }

    public float getRecvRate() {
        return recvRate;
    }

    public float getSendRate() {
        return sendRate;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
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
        private String appKey;
        private String token;
        private String userId;
        private String region;
        private String platform;
        private float recvRate;
        private float sendRate;
        private ConnectOptions options;

        /**
         * With app key session config builder.
         *
         * @param appKey the app key
         * @return the session config builder
         */
        public SessionConfigBuilder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * With token session config builder.
         *
         * @param token the token
         * @return the session config builder
         */
        public SessionConfigBuilder withToken(String token) {
            this.token = token;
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
         * With region session config builder.
         *
         * @param region the region
         * @return the session config builder
         */
        public SessionConfigBuilder withRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * With platform session config builder.
         *
         * @param platform the platform
         * @return the session config builder
         */
        public SessionConfigBuilder withPlatform(String platform) {
            this.platform = platform;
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
            return new SessionConfig(this.options, this.appKey, this.token, this.userId,
                    this.region, this.platform, this.recvRate, this.sendRate);
        }
    }
}
