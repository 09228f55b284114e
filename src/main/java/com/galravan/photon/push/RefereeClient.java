/*
 * Fetches the referee JSON with a blocking GET carrying the app id and package name, and returns
 * null on an HTTP error, a missing body or an I/O failure.
 */
package com.galravan.photon.push;

import com.galravan.mdlog.MDLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * referee 接口：取接入点与各接口的 host 列表（JSON）。请求经 RefereeInterceptor 换成缓存的 host。
 */
class RefereeClient {

    static final String REFEREE_URL = "http://referee.talvetra.com/api/referee";

    /**
     * One shared client with 10 s connect and read timeouts; every request passes through
     * RefereeInterceptor.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(new RefereeInterceptor())
            .build();

    /**
     * The referee JSON, or null when the request fails.
     */
    static String requestReferee() {
        String url = REFEREE_URL + "?appid=" + ChannelBridge.appId + "&pkg=" + ChannelBridge.context.getPackageName();
        Request request = new Request.Builder().url(url).get().build();
        // execute blocks, so callers stay off the main thread; try-with-resources closes the
        // response on every path.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                MDLog.e("MoPush-REFEREE", "referee response %d", response.code());
                return null;
            }
            return body.string();
        } catch (IOException e) {
            MDLog.printErrStackTrace("MoPush-REFEREE", e);
            return null;
        }
    }
}
