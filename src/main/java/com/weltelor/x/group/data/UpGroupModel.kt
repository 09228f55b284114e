/*
 * Holds the state of one group post upload: the request and response, a compression flag, image
 * progress counts, the current image and any failure. Success and failure are judged
 * independently, by a non-null response and a non-null throwable.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class UpGroupModel(
    /**
     * 上传的响应数据
     */
    var upModelResp: Post? = null,

    /**
     * 上传的请求数据
     */
    var upModelReq: PostGroupReq? = null,

    /**
     * 压缩完成
     */
    var compressComplete: Boolean = false,

    /**
     * 上传成功数量
     */
    var upSuccessCount: Int = 0,

    /**
     * 上传总数量
     */
    var upTotalCount: Int = 0,

    /**
     * 上传失败
     */
    var throwable: Throwable? = null,

    /**
     * 当前上传的图片地址
     */
    var currentImageUrl: String? = null
) {
    fun isUpSuccess(): Boolean {
        return upModelResp != null
    }

    fun isUpFailure(): Boolean {
        return throwable != null
    }
}
