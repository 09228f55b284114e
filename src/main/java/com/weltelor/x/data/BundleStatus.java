/*
 * Lists bundle states, each carrying a fixed integer code, -1 to 8, that getOrdinal returns rather
 * than the declaration position.
 */
package com.weltelor.x.data;

import androidx.annotation.Keep;

@Keep
public enum BundleStatus {
    unknown_(-1),
    purchased(0),
    locked(1),
    stock(2),
    success(3),
    pending(4),
    failed(5),
    refunding(6),
    refunded(7),
    closed(8);

    private int ordinal;

    BundleStatus(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
