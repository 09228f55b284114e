/*
 * Groups configuration values in mutable nullable fields; the two card-limit counts default to 5
 * and 20 when not supplied, and the other fields default to null.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class Config(
    var dating: DatingConfig? = null,
    var recommendMyLifeLimitCardsNum: Int? = 5,
    var recommendPVipLimitCardsNum: Int? = 20,
    var autoUpdate: AutoUpdate? = null,
    var teamAccounts: List<TeamAccount>? = null,
    var backgroundImages: List<BackgroundImage>? = null
)
