package com.weltelor.x.message

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.login.account.login.authcode.verity.AuthCodeLoginAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.item.ConversationItemView
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A message from the other user reaches this user while connected: the stand-in hands its notice to the push
 * channel that the app joins at login, and the app syncs. Push's manager and referee setting are the process's
 * (TestXApp binds PushService once push.referee is set), so it runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
class MessagePushTest {
    companion object {
        /** push's referee setting, which TestXApp gives the app before XApp starts push: the backend's push servers */
        @JvmStatic
        @BeforeClass
        fun pointPushAtTheBackend() {
            System.setProperty("push.referee", Backend.server.push().refereeAddress())
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Lays out the window's lists, scrolled to their ends as a user would, and gives its views. */
    private fun shown(act: android.app.Activity): List<View> {
        idle()
        views(act.window.decorView).filterIsInstance<RecyclerView>().forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
        return views(act.window.decorView)
    }

    @Test
    fun aMessageFromTheOtherUser_arrivesLiveInTheOpenChat() {
        val app = RuntimeEnvironment.getApplication()
        val server = Backend.connect()
        // the code login on its screen, which registers the user's push alias
        AccountRepository.sendAuthCode("86", "13804100001").await()
        val login = Robolectric.buildActivity(AuthCodeLoginAct::class.java,
            AuthCodeLoginAct.createIntent(app, AuthCodeLoginAct.FROM_PHONE_NUMBER_LOGIN, "86", "13804100001")).setup().get()
        views(login.findViewById<View>(R.id.codeInputView)!!).filterIsInstance<EditText>().single()
            .setText(AccountRepository.getDebugAuthCodes("13804100001").await().last().smsCode)
        waitUntil { idle(); AccountRepository.getUserId() != AccountRepository.NO_USER_ID }
        val me = AccountRepository.getUserId()
        UserRepository.updateUserRemote(User(id = me, info = Info(name = "Tao", gender = "male", age = 30))).await()
        val other = server.addUser("Qing", "female", 26, null)
        server.addRelation(other, me, 1)
        RelationshipRepository.postRelation(1, User(id = other, info = Info(name = "Qing")), 1).await()
        waitUntil { server.push().aliases().any { it.endsWith("-$me") } }

        // the chat with Qing, opened from her row on the Messages tab, once the tab's delayed sync has run
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createIntent(app, MainTab.CONVERSATION)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        var row: ConversationItemView? = null
        waitUntil { row = shown(main).filterIsInstance<ConversationItemView>().firstOrNull(); row != null }
        row!!.performClick()
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == MessagesAct::class.java.name }
        val chat = Robolectric.buildActivity(MessagesAct::class.java, intent).setup().get()

        server.chat().sendText(other, me, "hi Tao")
        waitUntil { shown(chat).any { it is TextView && it.isShown && it.text.toString() == "hi Tao" } }
    }
}
