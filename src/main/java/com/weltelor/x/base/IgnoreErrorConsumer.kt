/*
 * Error consumer that discards every Throwable it receives, including null.
 */
package com.weltelor.x.base

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
  override fun accept(e: Throwable?) {
  }
}
