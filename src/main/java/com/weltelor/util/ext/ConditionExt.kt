package com.weltelor.util.ext

/**
 * Runs [block] only when [condition] is false.
 */
inline fun callIfNot(condition: Boolean, block: () -> Unit) {
    if (!condition) {
        block()
    }
}
