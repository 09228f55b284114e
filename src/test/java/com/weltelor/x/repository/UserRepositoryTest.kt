/*
 * Checks UserRepository against the Backend server, which `setUp` connects before each case. An
 * update sent for the current user must come back through `refreshUser` into the stored current
 * user. A refresh of an account the server has cancelled must fail with an ApiException while the
 * local copy is kept and marked as logged out.
 */
package com.weltelor.x.repository

import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    @Before
    fun setUp() {
        Backend.connect()
    }

    @Test
    fun updateAndFetchTheCurrentUser_storesItInRoom() {
        val me = Backend.login("13800000011")

        UserRepository.updateUserRemote(User(id = me, info = Info(name = "Lin", gender = "female", age = 27))).await()
        // The update is sent first and then refreshed, so the stored user shows what the server
        // now holds.
        UserRepository.refreshUser(me).await()

        val stored = UserRepository.getCurrentUser()!!
        assertEquals(me, stored.id)
        assertEquals("Lin", stored.info!!.name)
        assertEquals(27, stored.info!!.age)
    }

    @Test
    fun fetchingACancelledAccount_marksTheLocalUserLoggedOut() {
        val server = Backend.connect()
        Backend.login("13800000012")
        val other = server.addUser("Mei", "female", 25, null)
        // This first refresh stores a local copy, which the later failed refresh must mark instead
        // of deleting.
        UserRepository.refreshUser(other).await()
        server.cancelAccount(other)

        try {
            UserRepository.refreshUser(other).await()
            fail("a cancelled account was fetched")
        } catch (e: ApiException) {
            // The server answers a cancelled account with the code -13006.
            assertEquals(-13006, e.errorResponse!!.code)
        }
        val local = UserRepository.getLocalUser(other)!!
        // The local user keeps the info it had and only its status changes to "logout".
        assertEquals("logout", local.status)
        assertEquals("Mei", local.info!!.name)
    }
}
