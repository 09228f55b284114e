/*
 * User cards plus counters and three card limits; defaults are 16 current, 0 swiped, limits 20, 5,
 * 20, source "dailyRecommend".
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep
import com.weltelor.x.db.user.User

@Keep
data class SuggestResp(
    val currentNum: Int = 16,
    val swipedNum: Int = 0,
    val cards: List<User>? = null,
    var recommendBaseLimitCardsNum: Int = 20,
    var recommendMyLifeLimitCardsNum: Int = 5,
    var recommendPVipLimitCardsNum: Int = 20,
    var cardsSource: String? = "dailyRecommend"
)
