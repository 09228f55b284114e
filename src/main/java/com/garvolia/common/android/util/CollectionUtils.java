/*
 * Null-tolerant helpers: equality that accepts nulls, and mapping a list or a string-keyed map
 * through an rx Func1 into a new collection.
 */
package com.garvolia.common.android.util;

import rx.functions.Func1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * A null list gives null; otherwise f runs once per element in order, so the result keeps the
     * input's size and order.
     */
    public static <T, R> ArrayList<R> mapList(List<T> list, Func1<T, R> f) {
        if (list == null) {
            return null;
        }

        ArrayList<R> result = new ArrayList<>();
        for (T x : list) {
            result.add(f.call(x));
        }
        return result;
    }

    /**
     * Keys are copied unchanged into a new HashMap, so the input's iteration order is not kept.
     */
    public static <T, R> Map<String, R> mapMap(Map<String, T> map, Func1<T, R> f) {
        if (map == null) {
            return null;
        }

        Map<String, R> result = new HashMap<>();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            result.put(entry.getKey(), f.call(entry.getValue()));
        }
        return result;
    }

}
