/*
 * Describes a detection reply whose faces list and error may each be absent.
 */
package com.weltelor.x.faceid.data

import androidx.annotation.Keep

@Keep
data class DetectResp(
        val time_used:Long = 0,
        val request_id:String? = null,
        val faces:List<Face>? = null,
        val error:String? = null)
