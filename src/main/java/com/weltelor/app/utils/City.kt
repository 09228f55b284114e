/*
 * Holds one city's id and name; @Keep stops shrinkers removing or renaming it.
 */
package com.weltelor.app.utils

import androidx.annotation.Keep

@Keep
data class City(
    val id: String,
    val name: String
)
