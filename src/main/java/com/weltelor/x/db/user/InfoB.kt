/*
 * Holds a compact user profile whose fields are all required, non-null values.
 */
package com.weltelor.x.db.user

import androidx.annotation.Keep

@Keep
data class InfoB(
    val avatar: Avatar,
    val birthDate: Long,
    val gender: Int,
    val height: Int,
    val job: JobB,
    val name: String
)
