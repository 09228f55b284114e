/*
 * Registration test response: a group name, five DynamicWord texts, two image urls and a
 * control-group flag, each nullable and defaulting to null.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class RegisterTestResp(
    val groupName: String? = null,
    val introduceA: DynamicWord? = null,
    val introduceB: DynamicWord? = null,
    val introduceC: DynamicWord? = null,
    val profileA: DynamicWord? = null,
    val profileB: DynamicWord? = null,
    val signupImgUrl: String? = null,
    val welcomeImgUrl: String? = null,
    val controlGroup: Boolean? = null
)
