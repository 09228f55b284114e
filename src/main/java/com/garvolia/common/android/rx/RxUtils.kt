/*
 * Gives Java and Kotlin callers static helpers that schedule work on the Android main thread, and
 * a reusable transformer that moves subscription onto the io scheduler and delivery onto the main
 * thread. Each helper returns the Disposable of its subscription, which the caller disposes to
 * cancel a pending or repeating action.
 */
package com.garvolia.common.android.rx

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * Timers on the main thread, and the transformer that subscribes on io and observes on the main thread.
 */
object RxUtils {

    /**
     * Returns a new transformer on each call; pass it to compose on an Observable, Single, Maybe,
     * Flowable or Completable.
     */
    @JvmStatic
    fun <T> ioMainTransformer(): IoMainTransformer<T> = IoMainTransformer()

    /** Runs [action] once on the main thread after [delayMillis]. */
    @JvmStatic
    fun runAfterDelay(delayMillis: Long, action: Action): Disposable =
        Completable.timer(delayMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(action)

    /** Runs [action] on the main thread every [periodMillis], the first time after one period. */
    @JvmStatic
    fun runEvery(action: Action, periodMillis: Long): Disposable =
        Observable.interval(periodMillis, periodMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { action.run() }

    @JvmStatic
    fun runEvery(periodMillis: Long, action: Action): Disposable = runEvery(action, periodMillis)

    /** Runs [action] on the main thread as soon as it is free. */
    @JvmStatic
    fun runNow(action: Action): Disposable =
        Completable.fromAction(action).subscribeOn(AndroidSchedulers.mainThread()).subscribe()

    /**
     * Wraps the Kotlin lambda in an Action; as in the Action version, the work is posted to the
     * main looper and does not run inline even when called on the main thread.
     */
    @JvmStatic
    fun runNow(action: () -> Unit): Disposable = runNow(Action { action() })

    /**
     * One class implements all five transformer interfaces, so the type that compose is called on
     * picks the matching apply.
     */
    class IoMainTransformer<T> : ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>,
        FlowableTransformer<T, T>, CompletableTransformer {
        // subscribeOn moves the upstream subscription and its work to io; observeOn after it
        // delivers every signal on the main thread.
        override fun apply(upstream: Observable<T>): ObservableSource<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        override fun apply(upstream: Single<T>): SingleSource<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        override fun apply(upstream: Maybe<T>): MaybeSource<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // For a Flowable, observeOn buffers items across the thread switch up to its default
        // buffer size.
        override fun apply(upstream: Flowable<T>): Publisher<T> =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        override fun apply(upstream: Completable): CompletableSource =
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
