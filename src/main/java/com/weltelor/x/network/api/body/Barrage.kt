/*
 * Pairs an avatar string with a barrage content string, both read-only.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class Barrage(val avatar: String, val barrageContent: String)
