/*
 * Type labels sent with each request field and override. toString gives the lowercase label
 * written to JSON, and matches compares text against it, returning false for null or empty text.
 */
package com.weltelor.abtest.model;

import android.text.TextUtils;

public enum ValueType {
    STRING("string"),
    NUMERIC("numeric"),
    TIME("time"),
    BOOLEAN("boolean"),
    SLICE("slice"),
    ;

    private String value;

    ValueType(String value) {
        this.value = value;
    }

    public boolean matches(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        return value.equals(this.value);
    }

    @Override
    public String toString() {
        return value;
    }

}
