/*
 * Holds update details: version name and code, MD5, change log and URL, all nullable.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

@Keep
data class AutoUpdate(
    val appVersion: String? = null,
    val versionCode: Int? = null,
    val md5: String? = null,
    val changeLog: String? = null,
    val url: String? = null
)
