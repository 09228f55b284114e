package com.garvolia.common.android.cache;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

/**
 * An Observable that subclasses can extend, built like Observable.create: each subscriber gets
 * the given ObservableOnSubscribe called with its own emitter.
 */
abstract class OnSubscribeObservable<T> extends Observable<T> {
    private final ObservableOnSubscribe<T> source;

    protected OnSubscribeObservable(ObservableOnSubscribe<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Observable.create(source).subscribe(observer);
    }
}
