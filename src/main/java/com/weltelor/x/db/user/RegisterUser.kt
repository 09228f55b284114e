/*
 * Mutable wrapper around one optional RegisterUserInfo, null until assigned.
 */
package com.weltelor.x.db.user

data class RegisterUser(
    var info: RegisterUserInfo? = null
)
