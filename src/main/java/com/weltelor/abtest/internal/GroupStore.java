/*
 * Holds the parsed group cache for each scope in static fields, together with an updating flag per
 * scope. parseGroupCache turns stored response JSON into a GroupCache. setCache installs a cache
 * only while its scope is not marked updating, whereas loadCache and clearCache replace it
 * unconditionally. clearCache also empties the stored JSON and clears the flag, leaving the cache
 * null, which the has methods and ABManager's readers treat as having no groups.
 */
package com.weltelor.abtest.internal;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 用来加载，保存，读取群组缓存到内存
 */
class GroupStore {
    private static GroupCache userCache = new GroupCache();
    private static GroupCache deviceCache = new GroupCache();

    private static volatile boolean userUpdating = false;
    private static volatile boolean deviceUpdating = false;

    static GroupCache parseGroupCache(String group) {
        GroupCache groupCache = new GroupCache();
        // Null or empty input yields an empty cache rather than null.
        if (TextUtils.isEmpty(group)) return groupCache;

        try {
            JSONObject json = new JSONObject(group);
            Iterator<String> mainKeys = json.keys();
            while (mainKeys.hasNext()) {
                String key = mainKeys.next();
                // Each top-level value must be an object whose members are read as strings; for
                // example, {"exp":{"g":"b","n":1}} gives group exp with g=b and n=1.
                JSONObject mainJson = json.getJSONObject(key);

                GroupCache.Group userGroup = new GroupCache.Group();
                Iterator<String> keys = mainJson.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    String v = mainJson.getString(k);
                    userGroup.values.put(k, v);
                }
                groupCache.groups.put(key, userGroup);
            }
        } catch (Exception e) {}
        // A parse error stops the loop, so groups read before it are kept and later ones are
        // dropped.
        return groupCache;
    }

    static void setCache(boolean isUser, GroupCache groups) {
        if (isUser) {
            // While the scope is marked updating, a fetched result is not installed; the JSON
            // saved to preferences is picked up by a later reloadCache.
            if (!userUpdating) userCache = groups;
        } else {
            if (!deviceUpdating) deviceCache = groups;
        }
    }

    static void clearCache(boolean isUser) {
        if (isUser) {
            userUpdating = false;
            userCache = null;
            GroupPreferences.saveGroup(true, "");
        } else {
            deviceUpdating = false;
            deviceCache = null;
            GroupPreferences.saveGroup(false, "");
        }
    }

    static void markUpdating(boolean isUser) {
        if (isUser) {
            userUpdating = true;
        } else {
            deviceUpdating = true;
        }
    }

    static void unmarkUpdating(boolean isUser) {
        if (isUser) {
            userUpdating = false;
        } else {
            deviceUpdating = false;
        }
    }

    static void loadCache(boolean isUser) {
        GroupCache groups = GroupStore.parseGroupCache(GroupPreferences.loadGroup(isUser));
        if (isUser) {
            userCache = groups;
        } else {
            deviceCache = groups;
        }
    }

    static boolean hasUserGroup(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Copied to a local so a clearCache between the null check and the lookup cannot null it.
        GroupCache cache = userCache;
        if (cache == null) {
            return false;
        }
        return cache.groups.containsKey(key);
    }

    static boolean hasDeviceGroup(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        GroupCache cache = deviceCache;
        if (cache == null) {
            return false;
        }
        return cache.groups.containsKey(key);
    }

    static GroupCache getCache(boolean isUser) {
        if (isUser) {
            return userCache;
        } else {
            return deviceCache;
        }
    }
}
