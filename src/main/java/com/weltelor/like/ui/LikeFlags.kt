package com.weltelor.like.ui

/**
 * A one-shot mark set when the like screen selects the "who likes me" page on purpose, so that the
 * page being hidden next does not clear the received-likes cache. SeeFragment reads it when hidden
 * and clears it there.
 */
object LikeFlags {
    @Volatile
    private var flag = false

    fun getFlag(): Boolean = flag

    fun setFlag(value: Boolean) {
        flag = value
    }
}
