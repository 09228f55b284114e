/*
 * Voice guide settings: a running flag plus optional male and female audio.
 */
package com.weltelor.x.common.config.data

import androidx.annotation.Keep

import com.weltelor.x.data.Audio

@Keep
data class MyVoiceGuide(
    var running: Boolean = false,
    var voiceForMale: Audio? = null,
    var voiceForFemale: Audio? = null
)
