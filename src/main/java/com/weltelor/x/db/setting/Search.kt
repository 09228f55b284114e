/*
 * Groups optional search filters into one Parcelable object, with every field null by default;
 * age, education, height and income are nested Parcelable types, while the rest are plain Int or
 * String values.
 */
package com.weltelor.x.db.setting

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Search(
        var searchAge: SearchAge? = null,
        var searchEducation: SearchEducation? = null,
        var searchHeight: SearchHeight? = null,
        var searchHouse: Int? = null,
        var searchIncome: SearchIncome? = null,
        var searchResidence: String? = null,
        var searchMaritalStatus: Int? = null,
        var searchHometown: String? = null,
        var searchCar: Int? = null,
        var searchSameCity: Int? = null
) : Parcelable
