/*
 * Rx error consumer that passes each throwable from a subscription to ErrorHandler2.handleDefault.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import com.weltelor.x.network.error.ErrorHandler2
import io.reactivex.functions.Consumer

object NoteErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        logError(e)
    }

    private fun logError(e: Throwable) {
        ErrorHandler2.handleDefault(e)
    }
}
