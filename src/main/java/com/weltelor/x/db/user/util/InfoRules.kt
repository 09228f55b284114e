package com.weltelor.x.db.user.util

import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.profile.isCollegeEducated

/** Which parts of a profile a form asks for. */
object InfoRules {
    /** A school is asked for from college education on. */
    @JvmStatic
    fun needsSchool(info: Info?): Boolean = info.isCollegeEducated
}
