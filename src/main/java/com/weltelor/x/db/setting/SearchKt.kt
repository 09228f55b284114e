/*
 * Lets a nullable Search read its education bounds; a null search gives 0 and 7.
 */
package com.weltelor.x.db.setting

fun Search?.minEducationLevel(): Int {
    return this?.searchEducation.minEducationLevel()
}

fun Search?.maxEducationLevel(): Int {
    return this?.searchEducation.maxEducationLevel()
}
