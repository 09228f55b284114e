/*
 * Holds a single flag saying whether a call went through; it is false by default.
 */
package com.weltelor.x.dating.data

import androidx.annotation.Keep

@Keep
data class VoiceCallThroughResp(var isCallThrough: Boolean = false)
