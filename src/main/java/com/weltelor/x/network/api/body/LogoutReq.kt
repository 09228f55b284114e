/*
 * Logout request where type must be given and reason defaults to 6.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class LogoutReq(
        val reason: Int = 6,
        val type: Int
)
