/*
 * Carries a single reason string, with @Keep on the class.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class ReportBody(

    var reason: String

)
