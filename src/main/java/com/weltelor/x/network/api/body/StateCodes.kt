/*
 * Holds three compile-time integer constants with the values 0, 1 and 2.
 */
package com.weltelor.x.network.api.body

/**
 * 状态值常量
 */
object StateCodes {
    const val STATE_NONE = 0

    const val STATE_ONE = 1

    const val STATE_TWO = 2
}
