package com.weltelor.x.db.setting

/**
 * This never returns 1 or 2. For example, a minEdu of 2 gives 0.
 */
fun SearchEducation?.minEducationLevel(): Int {
    val level = this?.minEdu ?: 0
    return if (level == 0) 0 else {
        if (level in listOf(0, 1, 2)) { // levels 0 to 2 are lowered to 0
            0
        } else {
            level
        }
    }
}

/**
 * A null receiver or a null maxEdu gives 7. For example, a maxEdu of 1 gives 3.
 */
fun SearchEducation?.maxEducationLevel(): Int {
    val level = this?.maxEdu ?: 7
    return if (level == 7) 7 else { // unset upper bound defaults to 7
        if (level in listOf(0, 1, 2)) { // levels 0 to 2 are raised to 3
            3
        } else {
            level
        }
    }
}

/** The lowest education level the search asks for (see [minEducationLevel]). */
fun minEducationLevelOf(search: Search?): Int = search?.searchEducation.minEducationLevel()

/** The highest education level the search asks for, 7 when unbounded (see [maxEducationLevel]). */
fun maxEducationLevelOf(search: Search?): Int = search?.searchEducation.maxEducationLevel()
