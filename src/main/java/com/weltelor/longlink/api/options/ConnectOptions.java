package com.weltelor.longlink.api.options;

/**
 * LongLinkClientImpl 相关配置
 */
public class ConnectOptions {

    /**
     * The constant DEFAULT_RETRIES.
     */
    public static final int DEFAULT_RETRIES = 10;

    /**
     * The constant DEFAULT_TIMEOUT.
     */
    public static final int DEFAULT_TIMEOUT = 5;

    /**
     * The constant DEFAULT_DELAY.
     */
    public static final long DEFAULT_DELAY = 1000L;

    /**
     * The user agent.
     */
    private String userAgent;

    private String appVersion;

    /**
     * The OS version.
     */
    private String osVersion;

    private String brand;
    /**
     * The model.
     */
    private String model;

    /**
     * LongLinkClientImpl会话相关配置.
     */
    private SessionConfig session;

    /**
     * Instantiates a new Connect options.
     *
     * @param userAgent  the user agent
     * @param appVersion the app version
     * @param osVersion  the OS version
     * @param brand      the brand
     * @param model      the model
     * @param session    the session
     */
    private ConnectOptions(String userAgent, String appVersion, String osVersion, String brand, String model, SessionConfig session) {
        // Nothing is validated, so any field may be null. The session is kept by reference, so
        // edits made through its setters show through getSession.
        this.userAgent = userAgent;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.brand = brand;
        this.model = model;
        this.session = session;
    }

    /**
     * Gets user agent.
     *
     * @return the user agent
     */
    public String getUserAgent() {
        return userAgent;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Gets OS version.
     *
     * @return the OS version
     */
    public String getOsVersion() {
        return osVersion;
    }


    public String getBrand() {
        return brand;
    }

    /**
     * Gets model.
     *
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * Gets session.
     *
     * @return the session
     */
    public SessionConfig getSession() {
        return session;
    }


    /**
     * Sets app version.
     *
     * @param appVersion the app version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Sets OS version.
     *
     * @param osVersion the OS version
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Sets brand.
     *
     * @param brand the brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Sets session.
     *
     * @param session the session
     */
    public void setSession(SessionConfig session) {
        // Replaces the reference only; the previous SessionConfig is not changed.
        this.session = session;
    }

    /**
     * Sets user agent.
     *
     * @param userAgent the user agent
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Gets default retries.
     *
     * @return the default retries
     */
    public static int getDefaultRetries() {
        // These return the constants unchanged; nothing in this class reads them, so a built
        // ConnectOptions carries no retry count, timeout or delay of its own.
        return DEFAULT_RETRIES;
    }

    /**
     * Gets default timeout.
     *
     * @return the default timeout
     */
    public static int getDefaultTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * Gets default delay.
     *
     * @return the default delay
     */
    public static long getDefaultDelay() {
        return DEFAULT_DELAY;
    }

    /**
     * The type Connect options builder.
     */
    public static final class ConnectOptionsBuilder {
        /**
         * Package-private fields, so code in this package can set them without the with methods.
         * Unset fields reach build as null.
         */
        String userAgent;
        String appVersion;
        String osVersion;
        String brand;
        String model;
        SessionConfig session;

        /**
         * With user agent connect options builder.
         *
         * @param userAgent the user agent
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public ConnectOptionsBuilder withAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * With OS version connect options builder.
         *
         * @param osVersion the OS version
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public ConnectOptionsBuilder withBrand(String brand) {
            this.brand = brand;
            return this;
        }

        /**
         * With model connect options builder.
         *
         * @param model the model
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * With session connect options builder.
         *
         * @param session the session
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withSession(SessionConfig session) {
            this.session = session;
            return this;
        }

        /**
         * Build connect options.
         *
         * @return the connect options
         */
        public ConnectOptions build() {
            // Each call makes a new ConnectOptions from the current builder values; every result
            // built from this builder shares the same SessionConfig instance.
            return new ConnectOptions(this.userAgent, this.appVersion, this.osVersion, this.brand, this.model, this.session);
        }

    }
}
