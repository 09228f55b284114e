/*
 * Response body describing a user by ID, name, age, birth date, gender, residence and avatar
 * media, with every field nullable.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep
import com.weltelor.x.db.user.UserMedia
import java.util.Date

@Keep
data class ThirdPartyUserResp(
    val id : Int? = null,
    val name: String? = null,
    val age: Int? = null,
    val birthDate : Date? = null,
    val gender : String? = null,
    val residence: String? = null,
    val avatar: UserMedia? = null
)
