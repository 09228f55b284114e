/*
 * An RxJava error consumer that passes every throwable to ErrorHandler2 and does nothing else.
 */
package com.weltelor.x.masked_party.ui

import com.weltelor.x.network.error.ErrorHandler2
import io.reactivex.functions.Consumer

internal object MaskedPartyVideoChatActErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ErrorHandler2.handle(throwable)
    }
}
