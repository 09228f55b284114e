/*
 * Response with two required, non-null string fields; neither has a default.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class OcrResp(
    var IDCardName: String,//姓名
    var IDCardNumber: String//身份证号
)
