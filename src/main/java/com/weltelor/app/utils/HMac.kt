package com.weltelor.app.utils

import android.util.Base64
import com.weltelor.x.repository.AccountRepository
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The Authorization header of the app's requests: the logged-in user's id and the time, signed
 * with HMAC-SHA256 under the access token that the login gave. With no token stored, the header
 * is empty and the server treats the request as anonymous.
 */
object HMac {
    const val SCHEME = "HMAC-SHA256"

    @JvmStatic
    fun hMac(): String {
        val token = AccountRepository.getAccessToken()
        if (token.isNullOrEmpty()) return ""
        val userId = AccountRepository.getUserId()
        val timestamp = System.currentTimeMillis() / 1000
        return "$SCHEME id=$userId,ts=$timestamp,sig=${sign(token, "$userId:$timestamp")}"
    }

    @JvmStatic
    fun sign(key: String, message: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(message.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
