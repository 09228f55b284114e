package com.weltelor.x.wallet.act.buy

import androidx.annotation.DrawableRes

/**
 * iconRes and bgRes are drawable resource IDs, not drawables. clickListener may be null.
 */
data class FactionItemData(
    var name: String,
    var description: String,
    @DrawableRes var iconRes: Int,
    @DrawableRes var bgRes: Int,
    var clickListener:(()->Unit)?
)
