/*
 * Wraps one Picture and, unlike the other classes here, is not Parcelable.
 */
package com.weltelor.x.db.user

import androidx.annotation.Keep

@Keep
data class Avatar(val picture: Picture)
