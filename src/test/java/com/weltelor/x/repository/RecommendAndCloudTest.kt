/*
 * Checks RecommendRepo's suggestions and CloudRepo's image upload against the Backend server,
 * which `setUp` connects before each case. The suggestions must hold only unseen users of the
 * other gender, and an uploaded file must be stored byte for byte under the URL that comes back.
 */
package com.weltelor.x.repository

import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecommendAndCloudTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        Backend.connect()
    }

    @Test
    fun recommendations_areTheOtherGendersUsersNotYetSeen() {
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13800000021", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val woman = server.addUser("Qing", "female", 28, null)
        val man = server.addUser("Wei", "male", 29, null)
        val seen = server.addUser("Yu", "female", 26, null)
        // Relation 3 marks this user as passed, so she must be left out even though she is a
        // woman.
        server.addRelation(me, seen, 3)

        val ids = RecommendRepo.getSuggestions().await().cards!!.map { it.id }

        assertEquals(true, woman in ids)
        // Three exclusions are checked in one go: the same gender, a user already passed, and the
        // user asking.
        assertEquals(false, man in ids || seen in ids || me in ids)
    }

    @Test
    fun uploadProfileImage_storesTheFileUnderTheReturnedUrl() {
        val server = Backend.connect()
        Backend.login("13800000022")
        // Each byte is its index times 31, so a truncated or shifted upload fails the comparison.
        val bytes = ByteArray(3000) { (it * 31).toByte() }
        val file = folder.newFile("photo.jpg").apply { writeBytes(bytes) }

        val url = CloudRepo.uploadProfileImage(file).await().first.url!!

        // The server must return exactly the bytes uploaded under that URL.
        assertArrayEquals(bytes, server.file(url))
    }
}
