/*
 * Holds the icon, background, label and click action for one media item row.
 */
package com.weltelor.x.message.keyboard

import androidx.annotation.DrawableRes

data class MediaItemData (
    @DrawableRes var icon: Int? = null,
    @DrawableRes var background: Int? = null,
    var name: String? = null,
    var clickListener: (() -> Unit)?)
