/*
 * Null-safe helpers over Setting. The getOrCreate functions build missing parts in memory and
 * attach them to the Setting, but nothing here writes to the database. The education helpers fall
 * back to 0 and 7 when a level is missing.
 */
package com.weltelor.x.db.setting

fun Setting?.nonNullSetting(): Setting {
    // A fresh Setting gets the current user id, with null privacy and search.
    return this ?: Setting()
}

fun Setting.getOrCreateSearch(): Search {
    val existingSearch = search
    return if (existingSearch != null) {
        existingSearch
    } else {
        val newSearch = Search()
        search = newSearch
        newSearch
    }
}

fun Setting.getOrCreatePrivacy(): Privacy {
    val existingPrivacy = privacy
    return if (existingPrivacy != null) {
        existingPrivacy
    } else {
        val newPrivacy = Privacy()
        privacy = newPrivacy
        newPrivacy
    }
}

fun Setting?.minEducationLevel(): Int {
    return this?.search.minEducationLevel()
}

fun Setting?.maxEducationLevel(): Int {
    return this?.search.maxEducationLevel()
}
