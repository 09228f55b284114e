/*
 * Adapts a Retrofit Call into a ResponseLiveData. responseType is the body type that Retrofit's
 * converter must parse, already unwrapped from LiveData<ApiResponse<T>> by the factory.
 */
package com.weltelor.x.network.adapter

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.CallAdapter
import java.lang.reflect.Type

/**
 * 利用自定义 CallAdapter，把 Call 对象包装为 LiveData 对象
 */
class LiveDataCallAdapter<R>(
    private val responseType: Type
) : CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType(): Type {
        return responseType
    }

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return ResponseLiveData(call)
    }
}
