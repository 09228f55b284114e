/*
 * Reads the identity block of a face-verify response by comparing its type and status strings,
 * with a null receiver or identity giving false.
 */
package com.weltelor.x.network.api.body

import com.weltelor.x.repository.FaceVerifyRepository

/**
 * 人脸验证是否已通过
 */
fun PutFaceVerifyResp?.isVerified(): Boolean {
    val identity = this?.identity ?: return false
    return (identity.type == "artificial" && identity.status == "verified") ||
            (identity.type == "id-card" && identity.status == "verified")
}

/**
 * 是否需要等待人脸审核
 */
fun PutFaceVerifyResp?.needsFaceVerifyPending(): Boolean {
    // A true repository pending flag returns true even when the response is null.
    if (FaceVerifyRepository.isPending()) return true
    val identity = this?.identity ?: return false
    return identity.status == "pending"
}

/**
 * 人脸信息是否待审核
 */
fun PutFaceVerifyResp?.isIdentityPending(): Boolean {
    return this?.identity?.status == "pending"
}
