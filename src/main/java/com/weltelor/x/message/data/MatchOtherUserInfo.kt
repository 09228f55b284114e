/*
 * Holds another user's profile fields; height and age default to -1 rather than null, while text
 * fields default to null.
 */
package com.weltelor.x.message.data

import androidx.annotation.Keep

@Keep
data class MatchOtherUserInfo(
    var name: String? = null,
    var image: String? = null,
    var height: Int = -1,
    var hometown: String? = null,
    var age: Int = -1,
    var job: String? = null
) {


}
