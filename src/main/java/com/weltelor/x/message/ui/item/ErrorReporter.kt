/*
 * Rx error consumer that passes each throwable to ErrorHandler2.handleDefault.
 */
package com.weltelor.x.message.ui.item

import com.weltelor.x.network.error.ErrorHandler2
import io.reactivex.functions.Consumer

internal object ErrorReporter : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        ErrorHandler2.handleDefault(it)
    }

}
