/*
 * Formats an income from/to range in units of ten thousand, with open-ended labels below 10万 and
 * at 100万 or more.
 */
package com.weltelor.x.db.user.profile

import com.weltelor.x.db.user.Income

// Income(from/to) -> 展示文案："10-20万" / "10万以下" / "100万以上"
// 换算规则：to+1 后除万，非万整数倍会丢余
fun Income?.formatIncomeRange(): String? {
    val from = this?.from ?: return null
    val to = this?.to ?: return null
    val fromWan = from / 10000
    // Adding 1 turns an inclusive upper bound into a round figure: from=100000, to=199999 gives 10
    // and 20, so the label is "10-20万"; from=0, to=99999 gives "10万以下".
    val toWan = (to + 1) / 10000
    return when {
        fromWan == 0 -> "${toWan}万以下"
        fromWan >= 100 -> "100万以上"
        else -> "$fromWan-${toWan}万"
    }
}
