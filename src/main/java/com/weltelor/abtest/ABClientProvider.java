/*
 * Supplies the OkHttpClient that ABRequester uses in place of its own default client.
 */
package com.weltelor.abtest;

import okhttp3.OkHttpClient;

/**
 * 用于请求平台后端API的HTTP CLINET
 */
public interface ABClientProvider {
    OkHttpClient getClient();
}
