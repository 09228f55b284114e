/*
 * Adapts a Kotlin lambda to the Rx Action interface by invoking it in run().
 */
package com.weltelor.x.base

import io.reactivex.functions.Action

internal class InvokeAction(private val action: () -> Unit) : Action {
  override fun run() {
    action.invoke()
  }
}
