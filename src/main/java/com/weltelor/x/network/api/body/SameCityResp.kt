/*
 * Holds total and rest counts, zero by default, plus a replaceable User list.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep
import com.weltelor.x.db.user.User

@Keep
data class SameCityResp(val total: Int = 0, val rest: Int = 0, var users: List<User>? = null)
