/*
 * Mutable wrapper around a nullable list of groups.
 */
package com.weltelor.x.group.data

import androidx.annotation.Keep

@Keep
data class Groups(var groups: List<Group>? = null)
