package com.weltelor.abtest;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import okhttp3.OkHttpClient;

import com.weltelor.abtest.internal.ABManager;
import com.weltelor.abtest.model.ABScope;
import com.weltelor.abtest.model.ExperimentRequest;
import com.weltelor.abtest.model.ValueType;

/**
 * 实验服务的主要API
 */
public class ABTest {
    /**
     * Set only by setClientProvider and null until then; requests then fall back to the SDK's own
     * client.
     */
    private static ABClientProvider clientProvider;

    /**
     * 初始化实验SDK的相关信息
     *
     * @param context 上下文
     * @param appId 申请实验平台分配的id
     * @param profile 用户基础信息的抽象
     */
    public static void init(@NonNull Context context, @NonNull String appId, @NonNull ABUserProfile profile) {
        // Must run before any other call, since fetches and stored caches read the context and
        // profile kept here.
        ABManager.getInstance().configure(context, appId, profile);
    }

    /**
     * 获取分组结果的接口函数
     * @param request 包含用户信息的实验请求
     * @param callback 实验结果回调
     */
    public static void fetchGroup(@NonNull ExperimentRequest request, @NonNull ABCallback callback) {
        // When request.isAsync() is false, this call blocks until a response arrives or the
        // request's time limit passes.
        ABManager.getInstance().fetchGroup(request, callback);
    }

    /**
     * 清除对应的缓存
     * @param scope 实验维度，用户或者设备
     */
    public static void clearCache(ABScope scope) {
        // Also empties the stored copy and ends any updating mark for that scope.
        ABManager.getInstance().clearCache(scope);
    }


    /**
     * 标记对应的实验正在更新
     * @param scope 实验维度，用户或者设备
     */
    public static void markUpdating(ABScope scope) {
        // While marked, fetched results are still stored but not applied to memory until
        // reloadCache.
        ABManager.getInstance().markUpdating(scope);
    }

    /**
     * 取消更新标记
     * @param scope 实验维度，用户或者设备
     */
    public static void unmarkUpdating(ABScope scope) {
        // Does not reload, so memory stays as is until the next fetch or reloadCache.
        ABManager.getInstance().unmarkUpdating(scope);

    }

    /**
     * 重新加载对应的实验缓存
     * @param scope 实验维度，用户或者设备
     */
    public static void reloadCache(ABScope scope) {
        ABManager.getInstance().reloadCache(scope);

    }

    /**
     * 判断用户实验维度是否有实验缓存
     * @param key  实验命中的key
     */
    public static boolean hasUserGroup(String key) {
        return ABManager.getInstance().hasUserGroup(key);
    }


    /**
     * 判断设备实验维度是否有实验缓存
     * @param key 返回参数的key，具体含义参加后端服务返回数据
     */
    public static boolean hasDeviceGroup(String key) {
        return ABManager.getInstance().hasDeviceGroup(key);
    }


    /**
     * 设置请求实验分组时附带的自定义参数
     * @param key 参数的key
     * @param value key对应的值
     */
    public static void setOverride(String key, Object value) {
        ABManager.getInstance().setOverride(key, value);
    }

    /**
     * 设置请求实验分组时附带的自定义参数
     * @param key 参数的key
     * @param type key对应的值的类型
     * @param value key对应的值
     */
    public static void setOverrideTyped(String key, ValueType type, Object value) {
        ABManager.getInstance().setOverrideTyped(key, type, value);
    }

    /**
     * 设置当前http client用于请求到平台的api
     */
    public static void setClientProvider(ABClientProvider provider) {
        clientProvider = provider;
    }

    /**
     * 获取当前用于请求平台api的http client
     */
    public static OkHttpClient getClient() {
        if (clientProvider == null) {
            return null;
        }
        return clientProvider.getClient();
    }

    /**
     * Experiment keys joined by commas in no fixed order, for example "a,b"; empty when there are
     * none or after clearing.
     */
    public static String getGroupKeys(ABScope scope) {
        return ABManager.getInstance().getGroupKeys(scope);
    }

    @Nullable
    public static Map<String, String> getGroupValues(ABScope scope, String key) {
        return  ABManager.getInstance().getGroupValues(scope, key);
    }
}
