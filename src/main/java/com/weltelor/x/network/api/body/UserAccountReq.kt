/*
 * A request body that carries a single mutable wechat string and is kept through shrinking by
 * @Keep.
 */
package com.weltelor.x.network.api.body

import androidx.annotation.Keep

@Keep
data class UserAccountReq(
  var wechat: String
)
