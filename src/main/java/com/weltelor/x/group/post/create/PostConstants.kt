/*
 * Limits for a new group post: text length and image count.
 */
package com.weltelor.x.group.post.create

object PostConstants {
	const val MAX_TEXT_LENGTH: Int = 3000
	const val MAX_IMAGE_COUNT = 9
}
