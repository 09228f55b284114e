/*
 * Lets Retrofit service methods declared as LiveData<ApiResponse<T>> be adapted. It checks the
 * declared return type one layer at a time, takes T as the body type, and hands it to
 * LiveDataCallAdapter. Return types other than LiveData are declined.
 */
package com.weltelor.x.network.adapter

import androidx.lifecycle.LiveData
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * CallAdapter 工厂类，可以把 Retrofit 中的网络请求返回的
 * Call 对象加工为 LiveData<ApiResponse<R>> 对象
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // 返回值不是 LiveData，不处理
        if (getRawType(returnType) != LiveData::class.java) {
            // Returning null tells Retrofit to ask the next registered factory.
            return null
        }

        // 获取第一个泛型类型
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        // 获取第一个泛型类型的原始类型
        val rawObservableType = getRawType(observableType)
        // 如果不是ApiResponse
        if (rawObservableType != ApiResponse::class.java) {
            // This throws instead of returning null, so a method declared as LiveData<String>
            // fails rather than falling through to another factory.
            throw IllegalArgumentException("type must be a resource")
        }
        // 不是参数化的类型
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized")
        }

        // For LiveData<ApiResponse<User>>, this yields User.
        val bodyType = getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any?>(bodyType)
    }

    companion object {

        fun create(): CallAdapter.Factory {
            return LiveDataCallAdapterFactory()
        }
    }
}
