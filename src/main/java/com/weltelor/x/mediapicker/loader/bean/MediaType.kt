package com.weltelor.x.mediapicker.loader.bean

/**
 * Desc: media types
 */

const val VIDEO_MIME = "video/*"

/**
 * Wildcard forms, not concrete types; Media.isVideo only recognises this exact VIDEO_MIME string.
 */
const val IMAGE_MIME = "image/*"
