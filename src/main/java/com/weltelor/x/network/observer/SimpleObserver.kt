/*
 * Turns server errors and failures into no-ops, leaving subclasses only onSuccess to implement.
 */
package com.weltelor.x.network.observer

abstract class SimpleObserver<T : Any> : BaseObserver<T>() {
    override fun onServerError(code: Int, msg: String?) = Unit

    override fun onFailure(e: Throwable) = Unit
}
