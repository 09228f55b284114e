/*
 * Reply of the face-detection call; FaceIdRepository reads only existFace.
 */
package com.weltelor.x.faceid.data

import androidx.annotation.Keep

@Keep
data class FaceDetectResp(
        val userID:Long = 0,
        val existFace:Boolean = true
)
