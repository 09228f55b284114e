/*
 * Carries update details in nullable fields that default to null; @Keep stops shrinking tools from
 * removing or renaming the class.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class AutoUpdate(
    val appVersion: String? = null,
    val versionCode: Int? = null,
    val md5: String? = null,
    val changeLog: String? = null,
    val url: String? = null
)
