/*
 * Null-safe emptiness checks: a null collection counts as empty, so isNotEmpty(null) is false.
 */
package com.weltelor.oneid;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.size() <= 0;
    }

}
