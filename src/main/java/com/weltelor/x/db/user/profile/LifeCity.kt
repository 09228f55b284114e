/*
 * Checks whether a Life's residence or home town equals a given city id; a null Life never
 * matches.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.Life

fun Life?.livesIn(cityId: String) = this?.residence == cityId
fun Life?.hasHomeTown(cityId: String) = this?.homeTown == cityId
