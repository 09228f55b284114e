/*
 * Turns a finished Retrofit call into one of three results. ApiSuccessResponse is returned for a
 * 2xx reply with a non-null body. Loading is returned for a 2xx reply that has no body or is a
 * 204. ApiErrorResponse is returned for non-2xx replies and thrown errors, and both of those error
 * paths end in the Throwable overload.
 */
package com.weltelor.x.network.adapter

import com.weltelor.x.network.error.ExceptionHelper
import retrofit2.HttpException
import retrofit2.Response
import java.net.HttpURLConnection

/**
 * 抽象，封装Retrofit返回结果的类
 */
sealed class ApiResponse<T> {

    companion object {

        /**
         * 失败封装
         */
        fun <T> create(error: Throwable): ApiResponse<T> {
            // The message falls back to "unknown error" when the throwable has none, but the
            // mapped exception is always built from the throwable itself.
            return ApiErrorResponse(error.message ?: "unknown error", ExceptionHelper.handleException(error))
        }

        /**
         * 对Retrofit `Response` 进行封装，分别处理成功/失败
         */
        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Both conditions lead to Loading: a 200 with a null body and any 204 each yield
                // Loading, not a success.
                if (body == null || response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    // 没有 Content，返回空响应
                    Loading()
                } else {
                    ApiSuccessResponse(body)
                }
            } else {
                // Wraps the non-2xx response in HttpException so that it goes through the same
                // ExceptionHelper mapping as network failures.
                ApiResponse.create(HttpException(response))
            }
        }
    }
}
