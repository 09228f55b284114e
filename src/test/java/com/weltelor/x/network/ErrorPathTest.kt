package com.weltelor.x.network

import com.weltelor.x.network.api.UserApi
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.error.ErrorType
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.StandInBackend

@RunWith(RobolectricTestRunner::class)
class ErrorPathTest {

    @Test
    fun aHostThatRefusesTheConnection_isANetworkErrorForTheNetCallbackOnly() {
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening, so a
        // connect there is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val api = NetworkClientFactory.ServiceFactory(RuntimeEnvironment.getApplication())
                .createService(UserApi.ApiService::class.java, "http://core.${StandInBackend.BASE_DOMAIN}:$closedPort")

        val error = failure { api.getMyUser().await() }

        assertEquals(ErrorType.NETWORK_ERROR, error.errorType)
        var business: Int? = null
        var net: ErrorType? = null
        // The lambdas record which of the two callbacks dispatch calls and with what.
        ErrorHandler2.dispatch(error, { code, _ -> business = code }, { type, _ -> net = type })
        assertNull(business)
        assertEquals(ErrorType.NETWORK_ERROR, net)
    }

    @Test
    fun aSessionErrorCode_neverReachesTheBusinessCallback() {
        Backend.connect()

        // Not logged in: the stand-in refuses the unsigned request with its auth-failed code.
        val error = failure { UserRepository.fetchSelf().await() }

        assertEquals(ErrorType.API_BUSINESS_ERROR, error.errorType)
        assertEquals(StandInBackend.CODE_AUTH_FAILED, error.errorResponse!!.code)
        var business: Int? = null
        ErrorHandler2.handleBusiness(error) { code, _ -> business = code }
        assertNull(business)
    }

    /**
     * Returns the ApiException that call throws; other exceptions pass through, and a normal
     * return fails the test. fail already throws, so the final throw only gives the function its
     * return type.
     */
    private fun failure(call: () -> Unit): ApiException {
        try {
            call()
        } catch (e: ApiException) {
            return e
        }
        fail("the call did not fail")
        throw AssertionError()
    }
}
