/*
 * Checks AccountRepository's phone-code login against the Backend server, which `setUp` connects
 * before each case. A correct code stores the user id and the access token that signs later
 * requests; a wrong code reaches the caller as an ApiException and leaves no login behind.
 */
package com.weltelor.x.repository

import com.weltelor.x.network.error.ApiException
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.error.ErrorType
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StandInBackend

@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {

    @Before
    fun setUp() {
        Backend.connect()
    }

    @Test
    fun loginWithPhoneCode_keepsTheTokenAndSignsLaterRequestsWithIt() {
        AccountRepository.sendAuthCode("86", "13800000001").await()
        // `last()` takes the most recent code sent to this number.
        val code = AccountRepository.getDebugAuthCodes("13800000001").await().last().smsCode

        val user = AccountRepository.loginWithPhoneCode("86", "13800000001", code).await()

        assertEquals(user.id, AccountRepository.getUserId())
        assertNotNull(AccountRepository.getAccessToken())
        // The stand-in answers /v1/users/me only for a request signed with the kept token.
        assertEquals(user.id, UserRepository.fetchSelf().await().id)
    }

    @Test
    fun aBackendErrorCodeReachesTheCallerAsApiException() {
        AccountRepository.sendAuthCode("86", "13800000002").await()
        val code = AccountRepository.getDebugAuthCodes("13800000002").await().last().smsCode
        // The wrong code adds 1 modulo one million and pads to six digits, so it always differs
        // from the real code: "999999" becomes "000000" and "012345" becomes "012346".
        val wrongCode = ((code!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        try {
            AccountRepository.loginWithPhoneCode("86", "13800000002", wrongCode).await()
            fail("a wrong code logged in")
        } catch (e: ApiException) {
            assertEquals(ErrorType.API_BUSINESS_ERROR, e.errorType)
            assertEquals(StandInBackend.CODE_WRONG_SMS_CODE, e.errorResponse!!.code)
            assertEquals("验证码错误", e.message)
            var handled: Pair<Int, String>? = null
            // `handleBusiness` passes the error's code and message to the lambda, and both must
            // match the server's answer.
            ErrorHandler2.handleBusiness(e) { c, msg -> handled = c to msg }
            assertEquals(StandInBackend.CODE_WRONG_SMS_CODE to "验证码错误", handled)
        }
        // A failed login stores neither a token nor a user id.
        assertNull(AccountRepository.getAccessToken())
        assertTrue(AccountRepository.getUserId() == AccountRepository.NO_USER_ID)
    }
}
