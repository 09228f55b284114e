/*
 * Opens screens the way the app reaches them and checks that they lay out and draw. Each test logs
 * in through the test backend, builds the activity, fragment or dialog and lets the main looper
 * run. It then asserts on view sizes, visibility, child counts or drawn text. Lists only lay out
 * when frames run, so waits that depend on rows go through waitShown, which advances the looper
 * before each check; plain idle() only runs what is already queued.
 */
package com.weltelor.x.screens

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weltelor.app.R
import com.weltelor.like.ui.SeeFragment
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.vip.VipPurchaseDialog
import com.weltelor.x.db.setting.Search
import com.weltelor.x.db.setting.SearchAge
import com.weltelor.x.db.setting.Setting
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.feedback.help.HelpGuideAct
import com.weltelor.x.login.account.login.simpleinput.InfoSimpleInputAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.login.new_.LoginSession
import com.weltelor.x.login.new_.SelectEduLevelAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.masked_party.ui.enter.MaskedPartyUserListDialog
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.profile.my.editmylife.EditMyLifeAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.SettingRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Screens whose layouts crashed or drew nothing, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class LayoutScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Connects to the backend, logs in a 30-year-old man with a profile, and returns the backend
     * so tests can add users and products to it.
     */
    private fun login(phone: String) = Backend.connect().also {
        Backend.loginWithProfile(phone, User(info = Info(name = "Wen", gender = "male", age = 30)))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Like waitUntil, but lets the frames (and so the lists' layout passes) run. */
    private fun waitShown(condition: () -> Boolean) = waitUntil {
        // Each poll advances the clock 20 ms, so queued frame callbacks and delayed posts run
        // before the condition is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

    /**
     * Text of each visible TextView, depth first; a hidden group contributes nothing, even if its
     * children are marked visible.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun groupTab_opensTheFeed() {
        login("13808000001")
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup().get()
        // Setting the selected item runs the same listener a tap would; the tab's fragment is then
        // found with the tab's name as its tag.
        main.findViewById<BottomNavigationView>(R.id.main_tabs).selectedItemId = MainTab.GROUP.resourceId
        idle()
        val feed = main.supportFragmentManager.findFragmentByTag(MainTab.GROUP.name)!!
        assertTrue(feed.isVisible)
        assertTrue(feed.requireView().findViewById<View>(R.id.group_feed_frag_progress) != null)
    }

    @Test
    fun chat_laysOutTheHeaderAndTheTextRow() {
        val server = login("13808000002")
        val other = server.addUser("Qing", "female", 28, null)
        val intent = MessagesAct.createIntent(app, other, MessagesAct.MessageFrom.FROM_CONVERSATION, Conversation(id = other))
        val act = Robolectric.buildActivity(MessagesAct::class.java, intent).setup().get()
        act.messageBar.barCenterText.setText("ni hao")
        act.findViewById<View>(R.id.barSend).performClick()

        // waitShown, not waitUntil: the sent row only appears after the list's layout pass.
        waitShown { texts(act.findViewById(R.id.messages_list)).contains("ni hao") }
    }

    @Test
    fun recommendTab_showsTheCardInTheRoomLeft() {
        val server = login("13808000003")
        // the cards of this age only: the stand-in keeps the users of every test
        SettingRepository.uploadSetting(Setting(AccountRepository.getUserId(), search = Search(searchAge = SearchAge(63, 63)))).await()
        // Age 63 matches the search range just uploaded, so this is the only card the recommend
        // tab can show.
        server.addUser("Lanxiang", "female", 63, null)
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup().get()

        waitShown { texts(main.window.decorView).any { it.contains("Lanxiang") } }
        // A zero height would mean the card area got no room from the rest of the layout.
        assertTrue(main.findViewById<View>(R.id.swipeCardGroup).height > 0)
    }

    @Test
    fun oldRegistrationForm_opensOnPageOne() {
        login("13808000004")
        val user = User(info = Info(name = "Wen", gender = "male", age = 30))
        val act = Robolectric.buildActivity(InfoSimpleInputAct::class.java, InfoSimpleInputAct.newIntent(app, user)).setup().get()
        idle()
        assertTrue(act.findViewById<View>(R.id.infoSimpleInputAvatarRoot).isShown)
    }

    @Test
    fun helpList_drawsItsRows_andHostsTheVipAndRoomUserDialogs() {
        login("13808000005")
        val act = Robolectric.buildActivity(HelpGuideAct::class.java).setup().get()
        idle()
        // childCount counts laid-out rows, so it stays 0 if the list drew nothing.
        assertTrue(act.findViewById<RecyclerView>(R.id.helpRv).childCount > 0)

        VipPurchaseDialog(act).show()
        idle()
        // getLatestDialog is the last dialog shown, here the one just opened.
        val vip = ShadowDialog.getLatestDialog()
        assertTrue(vip.isShowing)
        assertTrue(vip.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount > 0)

        MaskedPartyUserListDialog(act, "party-1").show()
        idle()
        val users = ShadowDialog.getLatestDialog()
        assertEquals("连麦0分钟可解锁全部资料", users.findViewById<TextView>(R.id.masted_party_user_list_dialog_content).text.toString())
    }

    @Test
    fun editMyLife_opens() {
        login("13808000006")
        val act = Robolectric.buildActivity(EditMyLifeAct::class.java, EditMyLifeAct.createIntent(app, "MyProfileAct", arrayListOf())).setup().get()
        idle()
        assertTrue(act.findViewById<RecyclerView>(R.id.editMyLifeRV).isShown)
    }

    @Test
    fun likesTab_givesAVipTheListOfWhoLikedThem() {
        val server = login("13808000007")
        val me = AccountRepository.getUserId()
        // A one-month product of kind 1 is bought and marked paid by the test, so the user is a
        // VIP; refreshUser pulls that status into the local user before the likes tab loads.
        server.money().addProduct(1, 180801, "1个月", 1, "30", null, 0)
        val order = PayRepository.instance.createOrder(OrderParam(180801, OrderParam.PAY_CHANNEL_ALIPAY)).await()
        server.money().markPaid(order.orderId) // the test's own payment
        UserRepository.refreshUser(me).await()
        // Two women with a relation of type 1 to this user give the likes list its rows.
        listOf("Ling", "Yun").forEach { server.addRelation(server.addUser(it, "female", 29, null), me, 1) }
        val screen = Robolectric.buildActivity(MainAct::class.java, MainAct.createIntent(app, MainTab.LIKE)).setup()
        val main = screen.get()

        var see: SeeFragment? = null
        waitShown {
            // The SeeFragment is a child of the LIKE tab's fragment and may not exist yet, so
            // every step is null-safe and the lookup repeats on each poll.
            see = main.supportFragmentManager.findFragmentByTag(MainTab.LIKE.name)?.childFragmentManager?.fragments
                ?.filterIsInstance<SeeFragment>()?.firstOrNull()
            (see?.view?.findViewById<RecyclerView>(R.id.list)?.childCount ?: 0) > 0
        }
        assertTrue(see!!.isSeeVip())
        assertTrue(see!!.requireView().findViewById<RecyclerView>(R.id.list).height > 0)
        screen.pause().resume() // back on the page with the likes counted: no "become VIP to see them" ad for a VIP
        // The wait is expected to run out. runCatching turns that into a failure, which the next
        // line requires, so an ad dialog that shows fails the test.
        val ad = runCatching { waitUntil(3_000) { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.seeAdDialogSubText) != null } } }
        assertTrue(ad.isFailure)
    }

    @Test
    fun schoolStep_givesTheSchoolInputAndItsListTheRoomLeft() {
        login("13808000008")
        // The user is placed in LoginSession before the activity is built, so it is there from
        // onCreate on.
        LoginSession.user = User(info = Info(name = "Wen", gender = "male", age = 30))
        val edu = Robolectric.buildActivity(SelectEduLevelAct::class.java, SelectEduLevelAct.createIntent(app)).setup().get()
        // 500 ms of looper time, not idle(), so layout and short delayed posts finish before the
        // heights are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Both heights above 0 show that the input and its list each got space on the screen.
        assertTrue(edu.findViewById<View>(R.id.simpleInputEdt).height > 0)
        assertTrue(edu.findViewById<View>(R.id.simpleInputRV).height > 0)
    }
}
