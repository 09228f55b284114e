package com.weltelor.x.db.user.util

import com.weltelor.x.db.user.Car
import com.weltelor.x.db.user.profile.describeCar

/** How a user's car is shown in the profile forms. */
object CarFormatter {
    @JvmStatic
    fun carText(car: Car?): String? = car.describeCar()
}
