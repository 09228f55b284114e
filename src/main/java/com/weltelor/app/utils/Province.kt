package com.weltelor.app.utils

import androidx.annotation.Keep

@Keep
data class Province(
    val cities: List<City>,
    val id: String,
    val name: String
)
