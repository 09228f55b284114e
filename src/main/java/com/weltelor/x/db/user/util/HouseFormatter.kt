package com.weltelor.x.db.user.util

import com.weltelor.x.db.user.House
import com.weltelor.x.db.user.profile.describeHouse

/** How a user's house is shown in the profile forms. */
object HouseFormatter {
    @JvmStatic
    fun houseText(house: House?): String? = house.describeHouse()
}
