/*
 * Parcelable group record: only id and name lack defaults, and isSelected and updatedPostNum are
 * the only mutable fields.
 */
package com.weltelor.x.group.data

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Group(
    val background: String = "",
    val description: String = "",
    val icon: String = "",
    val id: Long,
    val name: String,
    var isSelected: Boolean = false,
    val participateNum: Int = 0,
    var updatedPostNum: Int = 0
) : Parcelable
