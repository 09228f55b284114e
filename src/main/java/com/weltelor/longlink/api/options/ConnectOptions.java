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
     * The Host.
     */
    private String host;

    private String path;

    /**
     * The Protocol.
     */
    private String protocol;

    private String tag;
    /**
     * The Secret.
     */
    private String secret;

    /**
     * LongLinkClientImpl会话相关配置.
     */
    private SessionConfig session;

    /**
     * Instantiates a new Connect options.
     *
     * @param host     the host
     * @param path     the path
     * @param protocol the protocol
     * @param tag      the tag
     * @param secret   the secret
     * @param session  the session
     */
    private ConnectOptions(String host, String path, String protocol, String tag, String secret, SessionConfig session) {
        // Nothing is validated, so any field may be null. The session is kept by reference, so
        // edits made through its setters show through getSession.
        this.host = host;
        this.path = path;
        this.protocol = protocol;
        this.tag = tag;
        this.secret = secret;
        this.session = session;
    }

    /**
     * Gets host.
     *
     * @return the host
     */
    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    /**
     * Gets protocol.
     *
     * @return the protocol
     */
    public String getProtocol() {
        return protocol;
    }


    public String getTag() {
        return tag;
    }

    /**
     * Gets secret.
     *
     * @return the secret
     */
    public String getSecret() {
        return secret;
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
     * Sets path.
     *
     * @param path the path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets protocol.
     *
     * @param protocol the protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Sets tag.
     *
     * @param tag the tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSecret(String secret) {
        this.secret = secret;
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
     * Sets host.
     *
     * @param host the host
     */
    public void setHost(String host) {
        this.host = host;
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
        String host;
        String path;
        String protocol;
        String tag;
        String secret;
        SessionConfig session;

        /**
         * With host connect options builder.
         *
         * @param host the host
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withHost(String host) {
            this.host = host;
            return this;
        }

        public ConnectOptionsBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * With protocol connect options builder.
         *
         * @param protocol the protocol
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public ConnectOptionsBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * With secret connect options builder.
         *
         * @param secret the secret
         * @return the connect options builder
         */
        public ConnectOptionsBuilder withSecret(String secret) {
            this.secret = secret;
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
            return new ConnectOptions(this.host, this.path, this.protocol, this.tag, this.secret, this.session);
        }

    }
}
