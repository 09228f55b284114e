/*
 * Drives two screens in Robolectric against the test backend. Each test connects, logs in a user
 * with a profile, adds a second user on the server and opens the screen with the intent the app
 * builds for it. It then polls until the outcome shows. The chat test checks what reached the
 * server, and the profile test reads the text of every visible view.
 */
package com.weltelor.x.screens

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.weltelor.app.R
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAndProfileScreensTest {

    @Test
    fun messagesAct_fromTheConversationList_sendsTheTypedText() {
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13800000051", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val other = server.addUser("Qing", "female", 28, null)
        val intent = MessagesAct.createIntent(RuntimeEnvironment.getApplication(), other,
            MessagesAct.MessageFrom.FROM_CONVERSATION, Conversation(id = other))

        val act = Robolectric.buildActivity(MessagesAct::class.java, intent).setup().get()
        // The spaces on both sides let the assertion below show that the sent text is trimmed to
        // "hello Qing".
        act.messageBar.barCenterText.setText("  hello Qing ")
        act.findViewById<View>(R.id.barSend).performClick()

        waitUntil { server.messagesFrom(me, other).isNotEmpty() }
        // single() also fails if the one click sent more than one message.
        val sent = server.messagesFrom(me, other).single()
        assertEquals("hello Qing", sent.getAsJsonObject("text").get("value").asString)
        assertEquals("", act.messageBar.barCenterText.text.toString())
    }

    @Test
    fun profileAct_byId_showsTheOtherUsersNameFromTheServer() {
        val server = Backend.connect()
        Backend.loginWithProfile("13800000052", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val other = server.addUser("Lanxiang", "female", 27, null)
        val intent = ProfileAct.createIntent(RuntimeEnvironment.getApplication(), userId = other)

        val act = Robolectric.buildActivity(ProfileAct::class.java, intent).setup().get()

        waitUntil { texts(act.window.decorView).any { it.contains("Lanxiang") } }
    }

    /**
     * Collects the text of every visible TextView under the view, depth first; a hidden view hides
     * its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
