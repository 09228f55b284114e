package com.weltelor.x.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weltelor.x.input.multiline.MultiLineInputAct
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.profile.my.baseinfo.EditBaseInfoAct
import com.weltelor.x.profile.my.evaluation.InfoEvaluationAct
import com.weltelor.x.setting.BackgroundImageSettingAct
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import android.view.ViewGroup
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Test
    fun anotherUsersProfile_showsTheBottomBar_andALikeBackMatches() {
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13810000001", User(info = Info(name = "Tao", gender = "male", age = 30),
            verifications = Verifications(identityVerified = true)))
        val other = server.addUser("Lanxiang", "female", 27, null)
        server.addRelation(other, me, 1)
        open<MainAct>(MainAct.createMainIntent(RuntimeEnvironment.getApplication())) // the logged-in start keeps the user

        val act = Robolectric.buildActivity(ProfileAct::class.java,
            ProfileAct.createIntent(RuntimeEnvironment.getApplication(), userId = other)).setup().get()
        waitUntil { texts(act.window.decorView).any { it.contains("Lanxiang") } }
        waitUntil { act.findViewById<View>(R.id.profileBottomRoot).visibility == View.VISIBLE }

        act.findViewById<View>(R.id.profileStrangerLike).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { server.isMatched(me, other) }
        assertEquals(1, server.relationOf(me, other))
    }

    @Test
    fun anUnknownId_opensWithoutACrash() {
        Backend.connect()
        Backend.loginWithProfile("13810000002", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val act = Robolectric.buildActivity(ProfileAct::class.java,
            ProfileAct.createIntent(RuntimeEnvironment.getApplication(), userId = 987654321L)).setup().get()
        waitUntil { act.isFinishing || act.findViewById<View>(R.id.profileErrorUser).visibility == View.VISIBLE }
        assertTrue(true)
    }

    @Test
    fun editProfile_fromTheMeTab_savesANewNicknameAndIntro_andRefusesTooShortOnes() {
        Backend.connect()
        val me = Backend.loginWithProfile("13810000003", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()

        row(profile, "基本资料").performClick()
        val baseInfo = open<EditBaseInfoAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        baseInfo.findViewById<View>(R.id.basicNike).performClick()
        val input = open<SingleLineInputAct>(shadowOf(baseInfo).nextStartedActivityForResult.intent)
        input.findViewById<EditText>(R.id.simpleInputEdt).setText("")
        shadowOf(input).clickMenuItem(menuId(input))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("字数不能少于1", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.simpleInputEdt).setText("Bao")
        shadowOf(input).clickMenuItem(menuId(input))
        handBack(input, baseInfo)
        baseInfo.onBackPressed()
        handBack(baseInfo, profile)

        row(profile, "自我介绍").performClick()
        val intro = open<MultiLineInputAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        intro.findViewById<EditText>(R.id.introduceInputEdt).setText("太短了")
        shadowOf(intro).clickMenuItem(R.id.id_menu_done)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("字数不能少于30", ShadowToast.getTextOfLatestToast())
        val text = "我喜欢在周末去爬山，也喜欢安静地读书，希望遇到一个愿意一起慢慢生活的人。"
        intro.findViewById<EditText>(R.id.introduceInputEdt).setText(text)
        shadowOf(intro).clickMenuItem(R.id.id_menu_done)
        handBack(intro, profile)
        shadowOf(profile).clickMenuItem(1)

        waitUntil { Backend.server.user(me)!!.getAsJsonObject("info").get("name").asString == "Bao" }
        assertEquals(text, Backend.server.user(me)!!.getAsJsonObject("info").get("description").asString)
    }

    @Test
    fun theEvaluationAndTheBackground_areSavedFromMyProfile() {
        val server = Backend.connect()
        val config = JsonObject()
        config.add("backgroundImages", JsonParser.parseString("""[{"url":"http://img.test/bg1.jpg","index":1}]"""))
        server.setConfig(config)
        val me = Backend.loginWithProfile("13810000004", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()

        row(profile, "详细资料").performClick()
        val evaluation = open<InfoEvaluationAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        evaluation.findViewById<View>(R.id.evaluationCompany).performClick()
        val company = shadowOf(evaluation).nextStartedActivityForResult
        shadowOf(evaluation).receiveResult(company.intent, Activity.RESULT_OK, Intent().putExtra("INPUT_CONTENT", "Acme"))
        shadowOf(evaluation).clickMenuItem(1)
        handBack(evaluation, profile)

        row(profile, "背景图片").performClick()
        val background = open<BackgroundImageSettingAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        val images = background.findViewById<RecyclerView>(R.id.backgroundImageRv)
        waitUntil { images.layout(0, 0, 720, 1280); images.childCount > 0 }
        images.getChildAt(0).performClick()
        handBack(background, profile)
        shadowOf(profile).clickMenuItem(1)

        waitUntil { server.user(me)!!.getAsJsonObject("info").has("backgroundImage") }
        val info = server.user(me)!!.getAsJsonObject("info")
        assertEquals("http://img.test/bg1.jpg", info.getAsJsonObject("backgroundImage").get("url").asString)
        assertEquals("Acme", info.getAsJsonObject("job").get("industry").asString)
    }

    /** The Me tab of a logged-in start, and its "Edit profile". */
    private fun myProfileFromTheMeTab(): MyProfileAct {
        val main = open<MainAct>(MainAct.createMainIntent(RuntimeEnvironment.getApplication()))
        main.findViewById<BottomNavigationView>(R.id.main_tabs).selectedItemId = MainTab.ME.resourceId
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.me_edit_profile).performClick()
        val profile = open<MyProfileAct>(shadowOf(main).nextStartedActivity)
        waitUntil { texts(profile.window.decorView).any { it.contains("Tao") } }
        return profile
    }

    private inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private fun handBack(from: Activity, to: Activity) {
        waitUntil { from.isFinishing }
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun menuId(act: Activity): Int {
        val menu = RoboMenu(act)
        act.onCreateOptionsMenu(menu)
        return menu.getItem(0).itemId
    }

    /** The row of MyProfileAct whose title is [title]. */
    private fun row(act: Activity, title: String): View =
        find(act.window.decorView) { it is TextView && it.text == title }!!.parent as View

    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
