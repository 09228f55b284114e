/*
 * Pairs a load status with an optional message; the private constructor points callers to the
 * companion constants, one per status, each with a null message.
 */
package com.weltelor.x.group.data

/**
 *  描述当前的网络状态
 */
data class NetworkState private constructor(val status: LoadStatus, val msg: String? = null) {
    companion object {
        val LOADING_STATE = NetworkState(LoadStatus.LOADING)
        val LOADED_STATE = NetworkState(LoadStatus.LOADED)
        val FAILED_STATE = NetworkState(LoadStatus.FAILED)
        val NO_MORE_STATE = NetworkState(LoadStatus.NO_MORE)
        val EMPTY_STATE = NetworkState(LoadStatus.EMPTY)
    }
}
