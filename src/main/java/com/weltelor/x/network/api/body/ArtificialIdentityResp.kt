/*
 * Carries ID card number and name, plus status and type, all as strings.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class ArtificialIdentityResp(var idCardNumber: String, var idCardName: String, var status: String, var type: String)
