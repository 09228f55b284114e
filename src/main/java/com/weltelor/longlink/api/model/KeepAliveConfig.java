/*
 * Keep-alive and reconnect-backoff values for a connector, filled from JSON by CommonUtil;
 * applyDefaults changes nothing.
 */
package com.weltelor.longlink.api.model;

import java.io.Serializable;

public class KeepAliveConfig implements Serializable, Cloneable {

    public static final String CONFIG_KEY = "connectorconfig";

    public int keepaliveInterval;

    public int keepaliveTimeout;

    public int keepaliveTries;

    public int reconnectBackoffMin;

    public int reconnectBackoffMax;

    public boolean enabled;

    public void applyDefaults() {

    }
}
