package com.weltelor.x.db.user.util

import com.weltelor.app.utils.AddressData
import com.weltelor.x.utils.image.combineNames

/** How the place and education fields of a profile are shown in the profile forms. */
object LocationFormatter {

    /** The name of an education level, null for none. */
    @JvmStatic
    fun educationText(level: Int?): String? = AddressData.lookupEducation(level)

    /** "province city" of a hometown's region code. */
    @JvmStatic
    fun hometownText(hometown: String?): String? = hometown?.combineNames()

    /** "province city" of a residence's region code. */
    @JvmStatic
    fun residenceText(residence: String?): String? = residence?.combineNames()
}
