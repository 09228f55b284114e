package com.weltelor.x.db.user.util

import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.profile.formatIncomeRange

/** How a user's income is shown in the profile forms. */
object IncomeFormatter {
    @JvmStatic
    fun incomeText(income: Income?): String? = income.formatIncomeRange()
}
