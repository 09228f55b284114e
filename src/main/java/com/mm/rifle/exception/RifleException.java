/*
 * Immutable description of an exception the app reports itself: a type, an optional message and
 * string extras, built through Builder. build copies the extras, so a builder can be reused or
 * changed afterwards without touching exceptions already built.
 */
package com.mm.rifle.exception;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 主动上报的异常信息。
 */
public class RifleException {

    private final RifleExceptionType type;
    private final String message;
    private final Map<String, String> extras;

    private RifleException(Builder builder) {
        this.type = builder.type;
        this.message = builder.message;
        // Copy of the builder's map; LinkedHashMap keeps the order in which extras were put.
        this.extras = new LinkedHashMap<>(builder.extras);
    }

    public RifleExceptionType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public static final class Builder {
        private final RifleExceptionType type;
        /**
         * Stays null if message is never called.
         */
        private String message;
        private final Map<String, String> extras = new LinkedHashMap<>();

        public Builder(RifleExceptionType type) {
            this.type = type;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder putExtra(String key, String value) {
            // A repeated key replaces the earlier value but keeps its first position in the order.
            extras.put(key, value);
            return this;
        }

        public RifleException build() {
            return new RifleException(this);
        }
    }
}
