/*
 * Null-safe extension getters on GroupNotify for the notifying user's avatar, name, head image and
 * memberships, where a null receiver or link gives "" or false. URL getters apply the size or blur
 * helpers, and membership checks read the active flag under fixed map keys.
 */
package com.weltelor.x.group.data

import com.weltelor.x.data.quarterSizeUrl
import com.weltelor.app.utils.withBlur
import com.weltelor.app.utils.withBlurGaussian
import com.weltelor.app.utils.withSizeQuarter

/**
 * 头像地址
 */
fun GroupNotify?.getAvatarUrl(): String {
    // Unlike the other getters, this one has no empty-string fallback and passes the avatar
    // itself, not its url, to quarterSizeUrl.
    return this?.notifyUserInfo?.avatar.quarterSizeUrl()
}

/**
 * 用户名称
 */
fun GroupNotify?.getNotifyName(): String {
    return this?.notifyUserInfo?.name ?: ""
}

fun GroupNotify?.getHeadImageUrl(): String {
    return this?.headImage?.url?.withSizeQuarter()?: ""
}

fun GroupNotify?.getAvatarFormattedUrl(): String {
    return this?.notifyUserInfo?.avatar?.url?.withBlurGaussian()?: ""
}

fun GroupNotify?.getAvatarAltUrl(): String {
    return this?.notifyUserInfo?.avatar?.url?.withBlur()?: ""
}

fun GroupNotify?.hasAnyVip(): Boolean {
    // Only vvip and svip count here; an active mvip alone still returns false.
    return this?.isVvip() == true || this?.isSvip() == true
}

fun GroupNotify?.isVvip(): Boolean {
    // A missing memberships map, a missing key or a null active flag all give false.
    return this?.notifyUserInfo?.memberships?.get("vvip")?.active ?: false
}

fun GroupNotify?.isSvip(): Boolean {
    return this?.notifyUserInfo?.memberships?.get("svip")?.active ?: false
}

fun GroupNotify?.isMvip(): Boolean {
    return this?.notifyUserInfo?.memberships?.get("mvip")?.active ?: false
}
