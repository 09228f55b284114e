/*
 * Holds an imgArtificialAva string and an Int type that defaults to 1.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ArtificialIdentityReq(var imgArtificialAva: String, var type: Int = 1)
