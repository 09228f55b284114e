/*
 * Builds a coroutine-backed LiveData that takes its timeout as a java.time.Duration, converts it
 * to milliseconds with toMillis and passes it, with the context and block, to CoroutineLiveData.
 */
package androidx.lifecycle

import java.time.Duration
import kotlin.BuilderInference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public fun <T> liveData(
    context: CoroutineContext = EmptyCoroutineContext,
    timeout: java.time.Duration,
    @BuilderInference block: suspend LiveDataScope<T>.() -> Unit,
): LiveData<T> = CoroutineLiveData(context, timeout.toMillis(), block)
