/*
 * Request body holding one required, mutable image string named imgIDCard.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class OcrReq(
    var imgIDCard: String//头像图片的地址
)
