/*
 * Routes RxJava observer events to simpler network callbacks. Values go to onSuccess; HTTP errors
 * whose body parses as ErrorResponse go to onServerError; any other error goes to onFailure.
 * onFinish runs after both completion and error. Each callback is wrapped so that an exception it
 * throws is logged through NetworkLogger instead of propagating into the stream.
 */
package com.weltelor.x.network.observer

import com.weltelor.x.network.JsonCodec
import com.weltelor.x.network.NetworkLogger
import com.weltelor.x.network.model.ErrorResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException
import java.nio.charset.Charset

/**
 * 应用网络请求统一的Observer
 */
abstract class BaseObserver<T : Any> : Observer<T> {
    /**
     * Set in onSubscribe; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var disposable: Disposable

    abstract fun onSuccess(data: T)
    abstract fun onServerError(errCode: Int, message: String?)
    abstract fun onFailure(e: Throwable)
    open fun onFinish(){}

    final override fun onNext(t: T) {
        dispatchSuccess(t)
    }

    final override fun onComplete() {
        dispatchComplete()
    }

    /**
     * Left open; an override that skips super leaves disposable unset.
     */
    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    final override fun onError(e: Throwable) {
        if (e is HttpException) {
            try {
                val responseBody = e.response()?.errorBody()
                val source = responseBody?.source()
                // Pulls the whole error body into the source's buffer. clone then reads a copy, so
                // the buffer itself is not consumed.
                source?.request(java.lang.Long.MAX_VALUE)
                val buffer = source?.buffer()
                val responseBodyStr = buffer?.clone()?.readString(Charset.forName("UTF-8"))
                // A null or unparsable body reaches onFailure with the parse exception, not the
                // original HttpException.
                val errBody = JsonCodec.getInstance().fromJson(responseBodyStr, ErrorResponse::class.java) ?: throw Exception("error body parse fail")
                dispatchErrorResponse(errBody)
            } catch (ex: Exception) {
                dispatchFailure(ex)
            }

        } else {
            dispatchFailure(e)
        }
        dispatchComplete()
    }

    private fun dispatchErrorResponse(errBody: ErrorResponse) {
        try {
            onServerError(errBody.code, errBody.msg)
        } catch (ex: Throwable) {
            NetworkLogger.logException(ex)
        }
    }

    private fun dispatchFailure(ex: Throwable) {
        try {
            onFailure(ex)
        } catch (ex: Throwable) {
            NetworkLogger.logException(ex)
        }
    }

    private fun dispatchSuccess(t: T) {
        try {
            onSuccess(t)
        } catch (ex: Throwable) {
            NetworkLogger.logException(ex)
        }
    }

    private fun dispatchComplete() {
        try {
            onFinish()
        } catch (ex: Throwable) {
            NetworkLogger.logException(ex)
        }
    }

}
