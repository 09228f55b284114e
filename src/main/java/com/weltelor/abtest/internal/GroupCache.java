/*
 * Parsed groups of one scope, mapping each group name to its string key-value map.
 */
package com.weltelor.abtest.internal;

import java.util.HashMap;
import java.util.Map;

class GroupCache {
    public Map<String, Group> groups = new HashMap<>();
    static class Group {
        public Map<String, String> values = new HashMap<>();
    }
}
