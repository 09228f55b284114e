package com.weltelor.x.message

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvolia.common.android.animation.MaterialDialog
import com.google.gson.JsonParser
import com.weltelor.app.R
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.item.ItemNewFlowerCardLeft
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StandInBackend
import java.time.Duration

/**
 * The message centre on the likes tab, which the config's notification switch puts there once per
 * process (ConfigRepository.isNotificationOpen): so it runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class MessageCentreTest {

    private fun texts(view: View): List<String> = when {
        // isShown also skips a view whose ancestor is hidden or which is not attached.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The stand-in with the config's notification switch on, which puts the message centre on the likes tab. */
    private fun notesOn(): StandInBackend {
        val server = Backend.connect()
        server.setConfig(JsonParser.parseString("""{"notification": {"canSeeNotification": true}}""").asJsonObject)
        ConfigRepository.getInstance().refreshConfig()
        // Returns only once the repository reports the switch on.
        waitUntil { ConfigRepository.getInstance().isNotificationOpen2 }
        return server
    }

    /** The message centre's list, on MainAct opened at the likes tab. */
    private fun messageCentre(): RecyclerView {
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createIntent(RuntimeEnvironment.getApplication(), MainTab.LIKE)).setup().get()
        // The list is looked up in the LIKE tab fragment's own view.
        return main.supportFragmentManager.findFragmentByTag(MainTab.LIKE.name)!!.requireView().findViewById(R.id.list)
    }

    @Test
    fun messageCentre_listsALikeAndNotes_opensTheChat_marksReadAndDeletes() {
        val app = RuntimeEnvironment.getApplication()
        val server = notesOn()
        val me = Backend.loginWithProfile("13804000020", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val other = server.addUser("Qing", "female", 26, null)
        server.chat().sendNote(other, me, "喜欢你的照片")
        server.chat().sendNote(other, me, "周末有空吗")
        val group = server.groups().addGroup("同城", "", null)
        // Qing thumbs up my post in a new group, which gives the centre a like row besides the two
        // notes.
        server.groups().thumbUpPost(other, server.groups().addPost(me, group, server.groups().addTag(group, "日常"), "周末", "周末去爬山"))

        val list = messageCentre()
        // Searches only attached rows, so a row off screen reads as null until it is scrolled to.
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { it.contains(text) } }
        // the like of this user's post by Qing: her name and the post, in the newest row
        waitUntil { row("周末去爬山")?.let { "Qing" in texts(it) } == true }
        // the notes below it, scrolled to as a user would
        waitUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); row("喜欢你的照片") != null && row("周末有空吗") != null }
        // The unread note shows its red dot until it is opened.
        assertEquals(View.VISIBLE, row("周末有空吗")!!.findViewById<View>(R.id.redDot).visibility)

        row("周末有空吗")!!.performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(MessagesAct::class.java.name, chat.component!!.className)
        assertEquals(other, chat.getLongExtra(MessagesAct.EXTRA_USER_ID, 0L))
        // Opening the chat marks that note read, and its dot goes.
        waitUntil { row("周末有空吗")!!.findViewById<View>(R.id.redDot).visibility == View.GONE }

        row("喜欢你的照片")!!.performLongClick()
        val menu = (ShadowDialog.getLatestDialog() as MaterialDialog).listView!!
        // The long press opens a MaterialDialog whose list holds the row's actions; its first item
        // is clicked with a view taken from its adapter, and the row must then vanish.
        menu.performItemClick(menu.adapter.getView(0, null, menu), 0, 0)
        waitUntil { row("喜欢你的照片") == null }
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun aFlowerWithANote_isAcceptedInTheChat() {
        val app = RuntimeEnvironment.getApplication()
        val server = notesOn()
        val me = Backend.loginWithProfile("13804000021", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val other = server.addUser("Qing", "female", 26, null)
        server.chat().sendNote(other, me, "送你一朵花", 1)

        val list = messageCentre()
        var row: View? = null
        waitUntil { row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { it.contains("送你一朵花") } }; row != null }
        row!!.performClick()
        val chat = Robolectric.buildActivity(MessagesAct::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Finds the accept button of the first incoming flower card in the chat window.
        fun accept() = views(chat.window.decorView).filterIsInstance<ItemNewFlowerCardLeft>().firstOrNull()?.findViewById<TextView>(R.id.acceptFlower)
        // Each poll gives the looper 100 ms until the button shows its not-yet-accepted label.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); accept()?.text == "收下" }

        accept()!!.performClick()
        // The server must count one accepted gift before the label is checked again.
        waitUntil { server.money().giftsAccepted(me, other) == 1 }
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); accept()?.text == "已收下" }
    }
}
