/*
 * Holds the token returned by the socket-router-token request; it defaults to null.
 */
package com.weltelor.x.longlink.data

data class TokenData(
    var token: String? = null
)
