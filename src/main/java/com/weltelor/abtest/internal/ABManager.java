/*
 * Singleton facade behind ABTest. It keeps the context, app key and profile passed to configure,
 * and turns each public call into a call on ABRequester or GroupStore. configure must run before
 * fetchGroup or any preference access, because those read the profile and context it stores.
 * fetchGroup wraps the caller's ABCallback in a ResultCallback that chooses the user or device
 * callback by scope. Every scope-taking method maps ABScope to a boolean that is true only for
 * USER_AB, so any other value means device scope.
 */
package com.weltelor.abtest.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import com.weltelor.abtest.ABCallback;
import com.weltelor.abtest.ABUserProfile;
import com.weltelor.abtest.model.ABScope;
import com.weltelor.abtest.model.ExperimentRequest;
import com.weltelor.abtest.model.ValueType;

/**
 * 实验配置信息
 */
public class ABManager {
    private Context context;
    private ABUserProfile profile;
    private String appKey;

    /**
     * Holder idiom: the instance is created once, when class loading first runs getInstance.
     */
    private static class InstanceHolder {
        private static final ABManager INSTANCE = new ABManager();
    }

    private ABManager() {}

    public static ABManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void configure(@NonNull Context context, @NonNull String appKey, @NonNull ABUserProfile profile) {
        this.context = context;
        this.appKey = appKey;
        this.profile = profile;
    }

    public void fetchGroup(@NonNull final ExperimentRequest request, @NonNull final ABCallback callback) {
        ResultCallback result = new ResultCallback() {
            @Override
            public void onSuccess() {
                if (request.getScope() == ABScope.USER_AB) {
                    callback.onUserAbTest();
                } else {
                    callback.onDeviceAbTest();

                    // Read when the response is handled, not when the request is built, so a oneId
                    // set while the request is in flight still triggers onComplete.
                    String oneId = profile.getOneId();
                    if (!TextUtils.isEmpty(oneId)) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        };

        ABRequester.requestGroup(appKey, request, result, profile);
    }

    /**
     * Any scope other than USER_AB means device scope.
     */
    public void clearCache(ABScope scope) {
        GroupStore.clearCache(scope == ABScope.USER_AB);
    }

    public void markUpdating(ABScope scope) {
        GroupStore.markUpdating(scope == ABScope.USER_AB);
    }

    public void unmarkUpdating(ABScope scope) {
        GroupStore.unmarkUpdating(scope == ABScope.USER_AB);
    }

    public void reloadCache(ABScope scope) {
        GroupStore.loadCache(scope == ABScope.USER_AB);
    }

    public boolean hasUserGroup(String key) {
        return GroupStore.hasUserGroup(key);
    }

    public boolean hasDeviceGroup(String key) {
        return GroupStore.hasDeviceGroup(key);
    }

    public void setOverride(String key, Object value) {
        ABRequester.putOverride(key, value);
    }

    public void setOverrideTyped(String key, ValueType type, Object value) {
        ABRequester.putTypedOverride(key, type, value);
    }

    Context getContext() {
        return this.context;
    }

    /**
     * Joins the cached group names with commas and then drops the trailing one; for example,
     * groups a and b give "a,b" in HashMap order. A null cache or an empty cache gives an empty
     * string.
     */
    public String getGroupKeys(ABScope abScope) {
        GroupCache cache = GroupStore.getCache(abScope == ABScope.USER_AB);
        StringBuilder sb = new StringBuilder();

        if (cache != null) {
            for (String key : cache.groups.keySet()) {
                sb.append(key);
                sb.append(",");
            }
            int len = sb.length();
            if (len > 0) sb.deleteCharAt(len-1);
        }
        return sb.toString();
    }

    @Nullable
    public Map<String, String> getGroupValues(ABScope abScope, String key) {
        GroupCache cache = GroupStore.getCache(abScope == ABScope.USER_AB);

        if (cache != null) {
            for(Map.Entry<String, GroupCache.Group> entry : cache.groups.entrySet()) {
                String k = entry.getKey();
                if (k.equals(key)) {
                    return entry.getValue().values;
                }
            }
        }
        return null;
    }
}
