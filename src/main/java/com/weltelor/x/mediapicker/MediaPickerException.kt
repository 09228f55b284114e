package com.weltelor.x.mediapicker

/**
 * A media picker failure the user is told about, such as an image that is not allowed here, as
 * opposed to a plain load error.
 */
class MediaPickerException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
