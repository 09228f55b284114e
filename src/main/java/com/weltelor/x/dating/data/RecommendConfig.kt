/*
 * Pairs a recommendation question with a list of feedback strings; both nullable.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class RecommendConfig (
    var recommendQuestion: String? = null,
    var recommendFeedbacks: MutableList<String>? =null,
)
