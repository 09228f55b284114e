/*
 * Extension checks that read the reject flags of a possibly null AuditResp, where a null receiver
 * or a null flag counts as not rejected. The single-field readers are combined into "only" checks,
 * an any-rejected check and a count. The only-avatar and only-description checks compare seven
 * flags and ignore voice, while the any and count checks include voice.
 */
package com.weltelor.x.network.api.body

//头像驳回
fun AuditResp?.isOnlyAvatarRejected(): Boolean {
    // Voice is not checked, so an avatar rejection together with a voice rejection still returns
    // true.
    return this.isAvatarRejected() && !this.isNickNameRejected() && !this.isCompanyRejected() &&
            !this.isPositionRejected() && !this.isSchoolRejected() && !this.isDescriptionRejected() &&
            !this.isLifeRejected()
}

/**
 * 个人简介审核被拒绝（纯）
 */
fun AuditResp?.isOnlyDescriptionRejected(): Boolean {
    return !this.isAvatarRejected() && !this.isNickNameRejected() && !this.isCompanyRejected() &&
            !this.isPositionRejected() && !this.isSchoolRejected() && this.isDescriptionRejected() &&
            !this.isLifeRejected()
}

/**
 * 头像审核被拒绝
 */
fun AuditResp?.isAvatarRejected(): Boolean = this?.avatarReject ?: false

/**
 * 语音被拒绝
 */
fun AuditResp?.isVoiceRejected(): Boolean = this?.voiceReject ?: false

/**
 * 昵称审核被拒绝
 */
fun AuditResp?.isNickNameRejected(): Boolean = this?.nickNameReject ?: false

/**
 * 公司信息审核被拒绝
 */
fun AuditResp?.isCompanyRejected(): Boolean = this?.companyReject ?: false

/**
 * 职位审核被拒绝
 */
fun AuditResp?.isPositionRejected(): Boolean = this?.positionReject ?: false

/**
 * 学校审核被拒绝
 */
fun AuditResp?.isSchoolRejected(): Boolean = this?.schoolReject ?: false

/**
 * 公司/职位/学校任一被拒绝
 */
fun AuditResp?.isCompanyPositionOrSchoolRejected(): Boolean {
    return isCompanyRejected() || isPositionRejected() || isSchoolRejected()
}

/**
 * 个人简介审核被拒绝
 */
fun AuditResp?.isDescriptionRejected(): Boolean = this?.descriptionReject ?: false

/**
 * Reads the same voiceReject flag as isVoiceRejected, and is the one used by the any and count
 * checks.
 */
fun AuditResp?.isVoiceRejectedCheck(): Boolean = this?.voiceReject ?: false

fun AuditResp?.isLifeRejected(): Boolean = this?.lifeReject ?: false

/**
 * 任一字段被拒绝
 */
fun AuditResp?.isAnyRejected(): Boolean {
    return isAvatarRejected() || isNickNameRejected() || isCompanyRejected() ||
            isPositionRejected() || isSchoolRejected() || isDescriptionRejected() ||
            isVoiceRejectedCheck() || isLifeRejected()
}

/**
 * 统计被拒绝字段数量
 */
fun AuditResp?.countRejections(): Int {
    // Each of the eight flags adds one, so the result runs from 0 to 8, and a null receiver gives
    // 0; for example, avatar and school rejected gives 2.
    var count = 0
    if (isAvatarRejected()) count++
    if (isNickNameRejected()) count++
    if (isCompanyRejected()) count++
    if (isPositionRejected()) count++
    if (isSchoolRejected()) count++
    if (isDescriptionRejected()) count++
    if (isLifeRejected()) count++
    if (isVoiceRejectedCheck()) count++
    return count
}

/**
 * 证件或人工头像存在驳回原因
 */
fun AuditResp?.hasRejectReason(): Boolean {
    // A null receiver makes both safe calls yield null, which isNullOrEmpty treats as empty, so
    // the result is false.
    return !this?.idCardRejectReason.isNullOrEmpty()
            || !this?.artificialAvaRejectReason.isNullOrEmpty()
}
