/*
 * Wraps a single non-null picture identifier string; this model is not Parcelable.
 */
package com.weltelor.x.db.user

import androidx.annotation.Keep

@Keep
data class Picture(val Id: String)
