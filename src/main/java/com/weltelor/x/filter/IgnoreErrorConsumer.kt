package com.weltelor.x.filter

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        // Handles refresh errors, so a failed fetch leaves the screen unchanged.
        ignoreError(t as Throwable)
    }

    // Errors of the background refresh are ignored.
    private fun ignoreError(e: Throwable) {
    }
}
