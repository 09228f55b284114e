/*
 * Starts its Call the first time it becomes active and posts the wrapped outcome to observers.
 */
package com.weltelor.x.network.adapter

import androidx.lifecycle.LiveData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 将 Retrofit 的返回结果封装到 LiveData 中
 */
class ResponseLiveData<R>(private val call: Call<R>) : LiveData<ApiResponse<R>>() {

    /**
     * onActive runs again each time observers come back, and a Call can be enqueued only once; the
     * compareAndSet lets only the first activation start it.
     */
    private val started = AtomicBoolean(false)

    override fun onActive() {
        super.onActive()
        if (started.compareAndSet(false, true)) {
            call.enqueue(object : Callback<R> {
                override fun onResponse(call: Call<R>, response: Response<R>) {
                    // postValue accepts values from any thread, whichever thread the callback runs
                    // on.
                    postValue(ApiResponse.create(response))
                }

                override fun onFailure(call: Call<R>, throwable: Throwable) {
                    postValue(ApiResponse.create(throwable))
                }
            })
        }
    }
}
