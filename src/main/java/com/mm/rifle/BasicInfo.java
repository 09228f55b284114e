/*
 * Ordered key-value bag that collectors and handlers fill, and that toJson turns into one
 * JSONObject. LinkedHashMap keeps insertion order, and a later put with the same key replaces the
 * earlier value.
 */
package com.mm.rifle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条异常记录的基本信息，以 info.json 写进记录目录。
 */
public class BasicInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // Map values, such as the session user values, become nested JSON objects; any other
            // value goes in as it is.
            if (value instanceof Map) {
                value = new JSONObject((Map<?, ?>) value);
            }
            // Null is written as JSONObject.NULL so the key still appears in the output instead of
            // being dropped.
            json.put(entry.getKey(), value == null ? JSONObject.NULL : value);
        }
        return json;
    }
}
