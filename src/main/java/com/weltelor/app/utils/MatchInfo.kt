/*
 * Holds four constructor properties; three are mutable and nullable, while source is fixed at
 * construction and never null.
 */
package com.weltelor.app.utils

class MatchInfo(
    var otherUserId: Long?,
    var isMatching: Boolean?,
    var relationType: Int?,
    val source: Int
)
