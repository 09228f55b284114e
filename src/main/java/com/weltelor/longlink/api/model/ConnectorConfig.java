/*
 * Connector settings read from JSON: a name, plain and wss address lists, and keep-alive settings.
 */
package com.weltelor.longlink.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConnectorConfig implements Serializable, Cloneable {

    public static final String CONNECTOR_KEY = "connector";

    public String name;

    public List<String> addresses;

    public List<String> wssAddresses;

    public KeepAliveConfig config;

    /**
     * Replaces null name and lists with empty values; config is left as it is and may stay null.
     */
    public void applyDefaults() {
        if (name == null) {
            this.name = "";
        }
        if (addresses == null) {
            this.addresses = new ArrayList<>();
        }
        if (wssAddresses == null) {
            this.wssAddresses = new ArrayList<>();
        }
    }
}
