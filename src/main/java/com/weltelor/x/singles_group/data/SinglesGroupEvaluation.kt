/*
 * Holds one evaluation text, which defaults to an empty string.
 */
package com.weltelor.x.singles_group.data

import androidx.annotation.Keep

@Keep
data class SinglesGroupEvaluation(
    var evaluation: String = ""
)
