/*
 * Turns a JSON string into a value of type T, with parsing left to implementations.
 */
package com.garvolia.common.android.util2;

public interface Converter<T> {
    T convert(String json);
}
