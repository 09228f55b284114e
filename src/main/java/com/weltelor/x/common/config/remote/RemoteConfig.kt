package com.weltelor.x.common.config.remote

import com.weltelor.x.common.config.repository.ConfigRepository

/**
 * Switches the server sends in the config's experiments map ("key" to "true"/"false"), read from
 * the saved config each time. A switch the server did not send is on.
 */
class RemoteConfig private constructor() {

    companion object {
        private const val PICKS_VIP_FUNC = "picksVipFunc"
        private val shared by lazy { RemoteConfig() }

        @JvmStatic
        fun getInstance(): RemoteConfig = shared
    }

    private fun isOn(key: String): Boolean =
            ConfigRepository.getInstance().getConfig()?.experiments?.get(key)?.toBoolean() ?: true

    /** The VIP functions (flowers, pulling wires) of the picks are offered. */
    fun supportPicksVipFunc(): Boolean = isOn(PICKS_VIP_FUNC)
}
