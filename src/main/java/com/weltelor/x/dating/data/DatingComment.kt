/*
 * Holds a dating evaluation: an integer score plus optional message strings.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class DatingComment(var score: Int = 0,
                        var msg: List<String>? =null
)
