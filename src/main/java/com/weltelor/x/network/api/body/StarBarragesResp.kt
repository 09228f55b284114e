/*
 * Response wrapping one required, non-null list of Barrage items.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class StarBarragesResp(val barrages: List<Barrage>)
