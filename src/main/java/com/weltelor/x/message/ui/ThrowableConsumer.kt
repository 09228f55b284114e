/*
 * An RxJava Throwable consumer, shared as one object, that passes each error to logError.
 */
package com.weltelor.x.message.ui

import io.reactivex.functions.Consumer

internal object ThrowableConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        logError(t)
    }

    private fun logError(e: Throwable?) {}
}
