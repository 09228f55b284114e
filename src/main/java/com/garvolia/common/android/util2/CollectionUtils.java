/*
 * Static helpers that compare two possibly-null objects and apply a Func1 to every element of a
 * list or every value of a string-keyed map, returning new collections.
 */
package com.garvolia.common.android.util2;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean objectsEqual(Object a, Object b) {
        // Two nulls count as equal, a null a with a non-null b is unequal, and equals is only
        // called on a non-null a.
        return a == b || (a != null && a.equals(b));
    }

    protected static <T, R> List<R> mapList(List<T> input, Func1<T, R> mapFunc) {
        if (null == input) {
            return null;
        }
        ArrayList<R> result = new ArrayList<>();
        for (T item : input) {
            result.add(mapFunc.call(item));
        }
        return result;
    }

    protected static <T, R> Map<String, R> mapValues(Map<String, T> input, Func1<T, R> mapFunc) {
        if (null == input) {
            return null;
        }
        // A HashMap keeps each key but not the input's iteration order.
        Map<String, R> result = new HashMap<>();
        for (Map.Entry<String, T> entry : input.entrySet()) {
            result.put(entry.getKey(), mapFunc.call(entry.getValue()));
        }
        return result;
    }
}
