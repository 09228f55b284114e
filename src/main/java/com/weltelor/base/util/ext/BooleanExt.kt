package com.weltelor.base.util.ext

/**
 * Runs [block] only when the receiver is true.
 */
inline fun Boolean.callIf(block: () -> Unit) {
    if (this) {
        block()
    }
}
