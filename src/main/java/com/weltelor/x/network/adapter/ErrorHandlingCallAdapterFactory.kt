/*
 * Wraps Retrofit's RxJava 2 call adapter factory and puts a mapping adapter around each adapter it
 * returns. For an Observable, any error is replaced with the exception ExceptionHelper returns for
 * it. Any other type the wrapped adapter produces is passed on unchanged.
 */
package com.weltelor.x.network.adapter

import com.weltelor.x.network.error.ExceptionHelper
import io.reactivex.Observable
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 * RxJava 2 calls whose errors reach the subscriber as
 * [com.weltelor.x.network.error.ApiException]; a request runs on the thread that subscribes (the
 * callers that want it off the main thread apply RxUtils.ioMainTransformer()).
 */
class ErrorHandlingCallAdapterFactory private constructor() : CallAdapter.Factory() {

    /**
     * Built once per factory and asked about every return type.
     */
    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val wrapped = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return ErrorMappingAdapter(wrapped)
    }

    private class ErrorMappingAdapter(private val wrapped: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {
        /**
         * Uses the wrapped adapter's body type, so Retrofit chooses the same converter.
         */
        override fun responseType(): Type = wrapped.responseType()

        override fun adapt(call: Call<Any>): Any {
            val adapted = wrapped.adapt(call)
            // Only Observable gets the error mapping.
            return if (adapted is Observable<*>) {
                (adapted as Observable<Any>).onErrorResumeNext(io.reactivex.functions.Function<Throwable, Observable<Any>> { e -> Observable.error(ExceptionHelper.handleException(e)) })
            } else {
                adapted
            }
        }
    }

    /**
     * The constructor is private, so create() is the only way to get a factory.
     */
    companion object {
        @JvmStatic
        fun create(): CallAdapter.Factory = ErrorHandlingCallAdapterFactory()
    }
}
