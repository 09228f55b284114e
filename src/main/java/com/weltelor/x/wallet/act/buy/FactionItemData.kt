package com.weltelor.x.wallet.act.buy

import androidx.annotation.DrawableRes

/**
 * image and background are drawable resource IDs, not drawables. clickListener may be null.
 */
data class FactionItemData(
    var title: String,
    var subText: String,
    @DrawableRes var image: Int,
    @DrawableRes var background: Int,
    var clickListener:(()->Unit)?
)
