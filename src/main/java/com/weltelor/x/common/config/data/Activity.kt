/*
 * Groups the optional splash, banner and item settings, each defaulting to null.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class Activity(
    var splashInfo: SplashInfo? = null,
    var bannerInfo: BannerInfo? = null,
    var activityItem: ActivityItem? = null
)
