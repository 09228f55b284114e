/*
 * Checks that a match with no message lapses, using matchExMinutes 0. The test places the user in
 * group 2 of the match-expiry experiment and sets and reloads the config. It then logs in, waits
 * for the experiment flag, and makes the match from her like and his like back. Finally it opens
 * MatchExpiredConversationAct, taps the first conversation row, and checks that the started chat
 * is with her and ends with the expiry message.
 */
package com.weltelor.x.message

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MatchExpiredConversationAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.item.ConversationItemView
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A match nobody wrote in within matchExMinutes, in the match-expiry experiment's group 2 (the A/B
 * client keeps the groups for the process): so it runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class ExpiredMatchTest {

    @Test
    fun anExpiredMatch_isListedOnTheExpiredScreen_andItsChatSaysSo() {
        val app = RuntimeEnvironment.getApplication()
        val server = Backend.connect()
        server.abGroups().defineExperiment(ExperimentFlags.EXP_MATCH_EXPIRED, listOf(mapOf(ExperimentFlags.KEY_GROUP to "2")))
        server.setConfig(JsonParser.parseString("""{"matchExMinutes": 0}""").asJsonObject)
        ConfigRepository.getInstance().refreshConfig()
        // The config is polled until the zero minutes are in force, before the match is made.
        waitUntil { ConfigRepository.getInstance().getConfig()?.matchExMinutes == 0 }
        val me = Backend.loginWithProfile("13804000030", User(info = Info(name = "Tao", gender = "male", age = 30)))
        Backend.login("13804000030")
        // The flag is polled for after login rather than assumed.
        waitUntil { ExperimentFlags.isMatchExpiredExperiment2() }
        val other = server.addUser("Qing", "female", 26, null)
        server.addRelation(other, me, 1)
        // Her like plus this like back makes the match, which zero minutes lets expire at once.
        RelationshipRepository.postRelation(1, User(id = other, info = Info(name = "Qing")), 1).await()

        // the wallet's "重启过期对话" opens it
        val expired = Robolectric.buildActivity(MatchExpiredConversationAct::class.java, Intent(app, MatchExpiredConversationAct::class.java)).setup().get()
        var row: ConversationItemView? = null
        waitUntil {
            // Each poll gives the main looper 100 ms so the list can load and lay out its rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            row = expired.findViewById<RecyclerView>(R.id.list)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
                ?.filterIsInstance<ConversationItemView>()?.firstOrNull()
            row != null
        }
        row!!.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(other, intent.getLongExtra(MessagesAct.EXTRA_USER_ID, 0L))
        val chat = Robolectric.buildActivity(MessagesAct::class.java, intent).setup().get()
        val adapter = chat.findViewById<RecyclerView>(R.id.messages_list).adapter as MultiTypeAdapter
        // The chat's last item must be a Message carrying the expiry text.
        waitUntil { (adapter.items.lastOrNull() as? Message)?.text?.value == "对话已过期" }
    }
}
