/*
 * Profile gender whose lowercase wire name is returned by toString and compared by matches; null
 * or empty text never matches.
 */
package com.weltelor.abtest.model;

import android.text.TextUtils;

public enum Gender {
    MALE("male"),
    FEMALE("female");

    private String value;

    private Gender(String value) {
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
