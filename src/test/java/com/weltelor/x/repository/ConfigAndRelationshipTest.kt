/*
 * Runs ConfigAndRelationshipTest's two cases against the Backend server. One serves a config and a
 * splash and checks that ConfigRepository's getters return those values. The other checks that
 * RelationshipRepository posts a like and then a pass, where the pass replaces the like.
 */
package com.weltelor.x.repository

import com.google.gson.JsonParser
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigAndRelationshipTest {

    @Test
    fun configRepository_fetchesTheConfigAndTheSplash() {
        val server = Backend.connect()
        // Setting the server's config and splash before the repository asks makes these the values
        // it should receive.
        server.setConfig(JsonParser.parseString("""{"matchExMinutes": 90, "cityRec": true}""").asJsonObject)
        server.setSplash(JsonParser.parseString("""{"splashInfo": {"open": true, "name": "Spring"}}""").asJsonObject)
        val repository = ConfigRepository.getInstance()

        // `refreshConfig` is not awaited, which is why the test polls the stored config
        // afterwards.
        repository.refreshConfig()
        // an earlier test's start may have saved a config already: wait for the one this server sent
        waitUntil { repository.getConfig()?.matchExMinutes == 90 }
        val splash = repository.loadSplash().await()

        // Both getters must reflect the config the server sent.
        assertEquals(90, repository.getMatchExMinutes())
        assertEquals(true, repository.isCityRecEnabled())
        assertEquals("Spring", splash.splashInfo!!.name)
    }

    @Test
    fun relationshipRepository_likesAndThenUnlikesAUser() {
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13800000053", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val other = server.addUser("Qing", "female", 28, null)
        val user = User(id = other, info = Info(name = "Qing"))

        RelationshipRepository.postRelation(1, user, 1).await()
        assertEquals(1, server.relationOf(me, other))

        // The second post replaces the first: the stored relation changes from 1 to 3 instead of
        // keeping both.
        RelationshipRepository.postRelation(3, user, 1).await()
        assertEquals(3, server.relationOf(me, other))
    }
}
