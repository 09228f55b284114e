/*
 * A stand-in for androidx.lifecycle:lifecycle-livedata-ktx (not served by Maven Central): the
 * Kotlin forms of the Transformations that lifecycle-livedata itself provides.
 */
@file:JvmName("TransformationsKt")

package androidx.lifecycle

inline fun <X, Y> LiveData<X>.map(crossinline transform: (X) -> Y): LiveData<Y> =
        Transformations.map(this) { transform(it) }

inline fun <X, Y> LiveData<X>.switchMap(crossinline transform: (X) -> LiveData<Y>): LiveData<Y> =
        Transformations.switchMap(this) { transform(it) }

fun <X> LiveData<X>.distinctUntilChanged(): LiveData<X> = Transformations.distinctUntilChanged(this)
