/*
 * Robolectric tests that walk login, registration and identity verification through their real
 * activities against the in-process Backend, then check what the server stored. Each test opens an
 * activity with open, presses a control, takes the activity it launched from Robolectric's
 * started-activity queue with started or click, and opens that intent in turn, so a whole flow is
 * a chain of open and click calls. Codes come from the backend's debug list through smsCode
 * instead of an SMS. Main-looper work is drained by idle, usually inside waitUntil, so polling and
 * posted work alternate. setUp connects the lazy server, grants the permissions the screens ask
 * for and empties the started-activity queue, so each test's started() sees only its own launches.
 */
package com.weltelor.x.login

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tantanx.camear.CameraActivity
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.like.ui.SeeFragment
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.Membership
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.login.account.login.authcode.input.PhoneNumberLoginAct
import com.weltelor.x.login.account.login.authcode.verity.AuthCodeLoginAct
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.login.account.login.password.PasswordLoginAct
import com.weltelor.x.login.new_.SelectAgeAct
import com.weltelor.x.login.new_.SelectGenderAct
import com.weltelor.x.login.user.info.avatar.AvatarUploadAct
import com.weltelor.x.login.user.info.introduce.IntroduceAct
import com.weltelor.x.login.user.info.introduce.simple.TagIntroduceAct
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityGuideAct
import com.weltelor.x.login.user.verity.idcard.alone.artificial.ArtificialVerityAct
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.network.api.body.SetPasswordReq
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.setting.facecheckguide.FaceCheckGuideAct
import com.weltelor.x.setting.facecheckguide.FaceCheckGuideVm
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.Period
import javax.imageio.ImageIO

/** Login, registration and identity verification, each from the screen that starts it. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * The Robolectric application, used as the context for intents, strings, permissions and the
     * clipboard.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so this lazy value connects once per test.
     */
    private val server by lazy { Backend.connect() }

    @Before
    fun setUp() {
        // Reading the lazy property forces Backend.connect() before any test step runs.
        server
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Clears leftover starts, so that started() and peekNextStartedActivity only see intents
        // this test caused.
        shadowOf(app).clearNextStartedActivities()
        FaceCheckGuideVm.pendingFrom = "" // an account recovery's face token stays in the process
    }

    @Test
    fun newUser_codeLoginThroughRegistration_genderAndProfileSavedThenIdVerificationAndMain() {
        // Read from the inside out: open Welcome, click register, open the screen that click
        // started, then log in there with a code.
        val id = codeLogin(open(click(open(WelcomeAct.createIntent(app)), R.id.welcome_register)), "13802000001")
        // codeLogin only peeks at the queued start, so this started() consumes that same intent,
        // the first registration step.
        val gender = open(started())
        gender.findViewById<View>(R.id.layout_female).performClick()
        val guide = open(click(gender, R.id.tv_next))
        // Forcing a layout gives the list bound children, so getChildAt(0) returns a card to pick.
        guide.findViewById<RecyclerView>(R.id.act_register_recommend_rv).apply { layout(0, 0, 720, 1280) }.getChildAt(0).performClick()
        var act = open(click(guide, R.id.act_register_recommend_next))
        assertTrue(act is SelectAgeAct)
        // Eight steps, starting at the age screen. A null entry moves on without typing, so that
        // step keeps its default. The three texts are the position, school and name that the
        // asserts below read back.
        for (text in listOf(null, null, null, null, null, "设计师", "复旦大学", "小林")) {
            text?.let { act.findViewById<EditText>(R.id.simpleInputEdt).setText(it) }
            act = open(click(act, R.id.tv_next))
        }
        (act as AvatarUploadAct).onImagesSelected(arrayListOf(Uri.fromFile(image(face = true))))
        // The avatar button only becomes enabled after the selected image has been handled, so the
        // test polls for it before clicking.
        waitUntil { act.findViewById<View>(R.id.avatarBtn).isEnabled }
        act = open(click(act, R.id.avatarBtn))
        // The text must be at least 30 characters long, which the assertion on the stored
        // description below requires.
        act.findViewById<EditText>(R.id.registerIntroduceEdt).setText("周末喜欢爬山和摄影，也爱做饭，希望认识一个真诚、热爱生活的你，一起去看看更大的世界。")

        val verify = open(click(act, R.id.tv_next))
        assertTrue(verify is RegisterIdCardVerityAct)
        val info = server.user(id).getAsJsonObject("info")
        assertEquals("female", info["gender"].asString)
        assertEquals("小林", info["name"].asString)
        assertEquals("设计师", info.getAsJsonObject("job")["position"].asString)
        assertEquals("复旦大学", info.getAsJsonObject("education")["school"].asString)
        assertTrue(info.getAsJsonObject("avatar").getAsJsonObject("image")["url"].asString.contains("/files/"))
        assertTrue(info.has("birthDate") && info.has("height") && info["description"].asString.length >= 30)
        // Period.between counts only whole years. Before 1 May of the current year this is one
        // less than the difference in years.
        val age = Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).years // the age wheel's first date
        assertEquals(age, info["age"].asInt)
        // click returns the started intent, so only its class is compared. MainAct is not opened
        // here.
        assertEquals(MainAct::class.java.name, click(verify, R.id.faceVerityJump).component!!.className)
        assertEquals("female", UserRepository.getCurrentUser()!!.info!!.gender) // the user MainAct and its tabs read

        // with the age her profile is complete: she likes back a man who liked her, by a swipe on the likes list
        val admirer = server.addUser("Tao", "male", 30, null)
        // The admirer's relation toward the new user. The same value is expected in the opposite
        // direction once she swipes.
        server.addRelation(admirer, id, 1)
        val main = open(MainAct.createIntent(app, MainTab.LIKE)) as MainAct
        // The current user is refreshed asynchronously. Waiting for the age means the likes list
        // is built for the completed profile.
        waitUntil { UserRepository.getCurrentUser()?.info?.age == age }
        val like = main.supportFragmentManager.findFragmentByTag(MainTab.LIKE.name)!!
        var card: View? = null
        // The list fills asynchronously, so the card is searched again on each poll, matched by a
        // User tag carrying the admirer's id.
        waitUntil {
            val list = like.childFragmentManager.fragments.filterIsInstance<SeeFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list)
            card = list?.let { (0 until it.childCount).map(it::getChildAt).firstOrNull { c -> (c.tag as User?)?.id == admirer } }
            card != null
        }
        // The card's parent is the RecyclerView that receives the touch events.
        swipeRight(card!!.parent as RecyclerView, card!!)
        // idle runs inside the predicate, so the posted swipe handling and the network reply can
        // progress between checks.
        waitUntil { idle(); server.relationOf(id, admirer) == 1 }
    }

    /** A finger drags [card] right, past the width of its list (a locked card's threshold), and lets go. */
    private fun swipeRight(list: RecyclerView, card: View) {
        val x = card.left + card.width / 2f
        val y = card.top + card.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) {
            // Each move adds one eighth of the width. With a width of 720 that is 90 pixels per
            // step, ending 900 pixels to the right, beyond the list's width.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, MotionEvent.ACTION_MOVE, x + i * list.width / 8f, y, 0))
            list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888))) // the frame the swipe draws
        }
        // The finger lifts at the last move's position, 220 ms after it went down, 20 ms after the
        // tenth move.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + 10 * list.width / 8f, y, 0))
    }

    @Test
    fun registerRecommend_fromTheGenderStep_showsTheOtherGendersSampleCards() {
        // No login is needed. The intent carries a bare user with id 1.
        val gender = open(SelectGenderAct.createIntent(User(id = 1L), false))
        val act = open(click(gender, R.id.tv_next))

        val cards = act.findViewById<RecyclerView>(R.id.act_register_recommend_rv).adapter!!
        // Six sample cards are expected for the gender step's default choice.
        assertEquals(6, cards.itemCount)
        // Next stays disabled until a card is picked, which the registration test does by clicking
        // the first child.
        assertFalse(act.findViewById<View>(R.id.act_register_recommend_next).isEnabled)
    }

    @Test
    fun newUsersLogin_bringsTheAbGroupsTheRegistrationReads_andLogoutDropsThem() {
        val experiment = ExperimentFlags.EXP_REGISTER_PROFILE_EDIT
        // Two groups, so either may be assigned. The test therefore compares against the server's
        // actual assignment, not a fixed value.
        server.abGroups().defineExperiment(experiment, listOf("A", "B").map { mapOf(ExperimentFlags.KEY_GROUP to it) })
        val id = codeLogin(open(PhoneNumberLoginAct.createIntent(app, "")), "13802000016")

        // Groups arrive asynchronously after login, so the lookup is polled until it is non-null.
        waitUntil { idle(); ExperimentFlags.groupOf(experiment) != null }
        assertEquals(server.abGroups().assignmentOf("$id", experiment)!![ExperimentFlags.KEY_GROUP], ExperimentFlags.groupOf(experiment))
        AccountRepository.logout()
        // Logout must clear the cached group at once, so this is asserted without waiting.
        assertNull(ExperimentFlags.groupOf(experiment))
        server.abGroups().defineExperiment(experiment, emptyList()) // the later tests' users get none
    }

    @Test
    fun tagIntroduce_aManPicksThreeTagsOnEachPage_andHisIntroductionIsSaved() {
        val id = Backend.loginWithProfile("13802000017", User(info = Info(name = "Jun", gender = "male", age = 30)))
        val act = open(TagIntroduceAct.Launcher.buildIntent(app, User(id = id, info = Info(name = "Jun", gender = "male", age = 30))))
        // The first tag page. Its children are tag views that toggle on click.
        val selfFlex = act.findViewById<ViewGroup>(R.id.tag_introduce_page_1_flex)
        // two income tags and, last on the page, a job tag
        val self = listOf(0, 1, selfFlex.childCount - 1).map { selfFlex.getChildAt(it).performClick(); (selfFlex.getChildAt(it) as ViewGroup).findViewById<TextView>(R.id.hot_position_tag_one_title).text }
        // Moves to the second page of tags.
        act.findViewById<View>(R.id.simple_introduce_act_next).performClick()
        (0 until 3).forEach { act.findViewById<ViewGroup>(R.id.tag_introduce_page_2_flex).getChildAt(it).performClick() }

        // Finishing the second page must start ID verification.
        assertEquals(RegisterIdCardVerityAct::class.java.name, click(act, R.id.simple_introduce_act_next).component!!.className)
        // The stored description is built from the three picked titles in click order, followed by
        // a fixed sentence about his ideal partner.
        assertEquals("我是一个${self[0]}，${self[1]}的人。\n\n平时喜欢${self[2]}。\n\n我的理想型女生是：温柔，善良，顾家。",
            server.user(id).getAsJsonObject("info")["description"].asString)
    }

    @Test
    fun introduce_theThreePrompts_markTheRegistrationUnderTheUserLoggedInNow() {
        // Each call logs in a new account and answers the three prompts with their own next
        // button.
        fun introduce(phone: String): Long {
            val id = Backend.loginWithProfile(phone, User(info = Info(name = "Jun", gender = "male", age = 30)))
            val act = open(IntroduceAct.createIntent(app, User(id = id, info = Info(name = "Jun", gender = "male", age = 30)), ""))
            for (text in listOf("我喜欢周末去爬山和看书", "平时下班后做饭和散步", "真诚善良又热爱生活的人")) {
                act.findViewById<EditText>(R.id.registerIntroduceEdt).setText(text)
                act.findViewById<View>(R.id.register_introduce_act_next).performClick()
            }
            // The third answer finishes the prompts and starts ID verification.
            assertEquals(RegisterIdCardVerityAct::class.java.name, started().component!!.className)
            return id
        }
        introduce("13802000018")
        // The second call runs with a different user logged in, in the same process.
        val id = introduce("13802000019") // a second account registers in the same app
        // The key holds the id of the user logged in now, so the mark must go to the second
        // account and not stay with the first.
        assertTrue(BooleanPreference("registerInApp_$id", false).get())
    }

    @Test
    fun authCodeLogin_wrongCodeIsRefused() {
        // Requests a code first, so the debug list holds one for smsCode to read and change.
        AccountRepository.sendAuthCode("86", "13802000002").await()
        val act = open(AuthCodeLoginAct.createIntent(app, AuthCodeLoginAct.FROM_PHONE_NUMBER_LOGIN, "86", "13802000002"))
        // The code is off by one, so it has the right length but must be refused.
        type(act.findViewById(R.id.codeInputView), wrong(smsCode("13802000002")))

        // idle is inside the wait, so the posted check has run before the toast text is read.
        waitUntil { idle(); ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused code starts no activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun passwordLogin_fromWelcome_withTheNumberTyped() {
        val id = Backend.loginWithProfile("13802000003", User(info = Info(name = "Bo", gender = "male", age = 30)))
        // The password is set while the account is logged in. Logging out afterwards makes the
        // welcome screen start fresh.
        setPassword("13802000003", "secret66")
        AccountRepository.logout()
        val welcome = open(WelcomeAct.createIntent(app))
        welcome.findViewById<EditText>(R.id.welcome_phone_number).setText("13802000003")
        val act = open(click(welcome, R.id.welcome_password_login))
        val next = act.findViewById<View>(R.id.phoneLoginNext)

        // Five characters keep next disabled. The eight-character password below enables it.
        act.findViewById<EditText>(R.id.passwordLoginEdt).setText("secre")
        assertFalse(next.isEnabled)
        act.findViewById<EditText>(R.id.passwordLoginEdt).setText("secret66")
        assertEquals(RegisterIdCardVerityAct::class.java.name, click(act, R.id.phoneLoginNext).component!!.className)
        assertEquals(id, AccountRepository.getUserId())
    }

    @Test
    fun forgotPassword_checksTheCode_setsMatchingEntries_thenLogsInWithIt() {
        val id = Backend.loginWithProfile("13802000004", User(info = Info(name = "Yu", gender = "female", age = 26)))
        AccountRepository.logout()
        val login = open(PasswordLoginAct.createIntent(app, "13802000004"))
        val auth = open(click(login, R.id.forgetPassword))
        // The code comes from the debug list for this number.
        type(auth.findViewById(R.id.forgetVerityCode), smsCode("13802000004"))
        val reset = open(started())
        reset.findViewById<EditText>(R.id.resetPasswordOneEdit).setText("newpass1")
        reset.findViewById<EditText>(R.id.resetPasswordTwoEdit).setText("newpass2")
        reset.findViewById<View>(R.id.resetPasswordNext).performClick()
        // Mismatched entries are refused with a toast, and no activity start is awaited.
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast())

        reset.findViewById<EditText>(R.id.resetPasswordTwoEdit).setText("newpass1")
        // Matching entries set the password and log the user in, which then starts ID
        // verification.
        assertEquals(RegisterIdCardVerityAct::class.java.name, click(reset, R.id.resetPasswordNext).component!!.className)
        assertEquals(id, AccountRepository.getUserId())
    }

    @Test
    fun changeOfNumber_inApp_movesTheAccount() {
        val id = Backend.loginWithProfile("13802000005", User(info = Info(name = "Li", gender = "male", age = 31)))
        val act = open(PhoneNumberLoginAct.createIntent(app, PhoneNumberLoginAct.FROM_MODIFY_PHONE_NUMBER_IN_APP))
        // Logging in through this entry must keep the same account id, now under the new number.
        assertEquals(id, codeLogin(act, "13802000006"))
        AccountRepository.logout()

        // After the change, the new number reaches the old account.
        assertEquals(id, Backend.login("13802000006"))
        // The old number no longer reaches that account, so logging in with it must give a
        // different id.
        assertTrue(Backend.login("13802000005") != id)
    }

    @Test
    fun revokingACancelledAccount_logsBackIn() {
        val id = Backend.loginWithProfile("13802000007", User(info = Info(name = "An", gender = "female", age = 29)))
        // The account is cancelled on the server before logout, so the next code login meets that
        // state.
        server.cancelAccount(id)
        AccountRepository.logout()
        AccountRepository.sendAuthCode("86", "13802000007").await()
        val act = open(AuthCodeLoginAct.createIntent(app, AuthCodeLoginAct.FROM_PHONE_NUMBER_LOGIN, "86", "13802000007"))
        type(act.findViewById(R.id.codeInputView), smsCode("13802000007"))
        // Dialogs appear asynchronously, so the latest one is read again on each poll until it
        // shows the revoke message.
        var dialog: AlertDialog? = null
        waitUntil {
            idle(); dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            dialog?.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.revoke_cancel_message)
        }

        // The positive button confirms the revoke.
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Consumes the start that follows the revoke, and also waits for it.
        started()
        // The confirm restores the account's status on the server.
        assertEquals("active", server.user(id)["status"].asString)
        assertEquals(id, UserRepository.fetchSelf().await().id)
    }

    @Test
    fun wechatLogin_replyToThePackagesWXEntryActivity_reachesWelcome_thenTheNumberIsBound() {
        open(WelcomeAct.createIntent(app))
        // A successful auth reply, error code 0, whose code is tied to the phone number bound
        // later.
        wechatReplies(SendAuth.Resp().apply { code = "wx-auth-13802000008"; errCode = 0 })

        // An account from a third party with no phone number is sent to bind a number first.
        val bind = started()
        assertEquals(PhoneNumberLoginAct.FROM_WECHAT_NO_PHONE_NUMBER, bind.getStringExtra("FROM"))
        val id = codeLogin(open(bind), "13802000008")
        // The bound account is new, so the next screen is the gender step.
        assertTrue(open(started()) is SelectGenderAct)
        AccountRepository.logout()
        // The same third-party code now logs into the account whose number was bound.
        assertEquals(id, AccountRepository.loginWithThirdPartyCode("wx-auth-13802000008", "wechat").await().id)
    }

    @Test
    fun idCardVerity_notByAPatch_butTheRegisterScreenVerifiesThroughTheLivenessStandIn() {
        val id = Backend.loginWithProfile("13802000009", User(info = Info(name = "Ke", gender = "male", age = 33)))
        val vip = Membership(name = "pvip", active = true)
        // Tries to set membership and verification directly through the remote update.
        UserRepository.updateUserRemote(User(id = id, membership = vip, memberships = mapOf("pvip" to vip), verifications = Verifications(identityVerified = true))).await()
        // The server stored none of these fields, so the verified flag can only come from the
        // screen flow below.
        assertTrue(listOf("membership", "memberships", "verifications").none { server.user(id).has(it) })
        val act = open(RegisterIdCardVerityAct.createIntent(app, false))
        // Name and ID number are entered on the register screen and submitted.
        verify(act, R.id.idCardNameEdt, R.id.idCardNumberEdt, R.id.verityNext, "林可", "110105199003071239")

        // Consumes the screen started after verification, and also waits for it.
        started()
        assertTrue(server.user(id).getAsJsonObject("verifications")["identityVerified"].asBoolean)
    }

    @Test
    fun aloneIdCardVerity_refusesUnder18_verifies_andTheGuideShowsTheStatus() {
        profiled("13802000010", "Ru")
        val guide = open(AloneIdCardVerityGuideAct.createIntent(app, AloneIdCardVerityGuideAct.FROM_MY_FRAGMENT_ITEM))
        val act = open(click(guide, R.id.aloneFaceVerityBtn))
        // The first number is refused with the underage toast, and the activity stays open for a
        // second try.
        verify(act, R.id.newAloneFaceVerityEditName, R.id.newAloneFaceVerityEditNumber, R.id.newAloneVerityGo, "林若", "110105201503071235")
        assertEquals(app.getString(R.string.id_card_verity_underage), ShadowToast.getTextOfLatestToast())

        // A second, accepted number, entered on the same activity.
        verify(act, R.id.newAloneFaceVerityEditName, R.id.newAloneFaceVerityEditNumber, R.id.newAloneVerityGo, "林若", "310101198805124563")
        waitUntil { idle(); act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        // The guide shows the name and number joined by a space once it has received the result.
        waitUntil { idle(); guide.findViewById<TextView>(R.id.newAloneVerityNumber).text == "林若 310101198805124563" }
        // Once verified, the guide's verify button is disabled.
        assertFalse(guide.findViewById<View>(R.id.aloneFaceVerityBtn).isEnabled)
    }

    @Test
    fun artificialVerity_photosOcrAndManualReviewSubmitted() {
        val id = Backend.loginWithProfile("13802000011", User(info = Info(name = "Mo", gender = "male", age = 28)))
        // Requests a token for this name and number before the manual review screen opens.
        FaceVerifyRepository.requestToken("林墨", "440304199501017893").await()
        val act = open(ArtificialVerityAct.createIntent(app, "ARTIFICIAL_VERITY_ACT_FROM_ALONE_GUIDE"))
        act.findViewById<View>(R.id.artificialCard).performClick()
        (act as ArtificialVerityAct).onImagesSelected(arrayListOf(Uri.fromFile(image(face = false))))
        // The start this click causes, the camera, is only waited for and consumed, not opened.
        click(act, R.id.artificialFace)
        // The captured photo is delivered through the static camera callback. The callback must be
        // set by then, or the !! throws.
        CameraActivity.cameraCallback!!.onPhotoCaptured(image(face = true).path)
        // Next is enabled only once both the card photo and the face photo have been handled.
        waitUntil { idle(); act.findViewById<View>(R.id.artificialFaceNext).isEnabled }

        act.findViewById<View>(R.id.artificialFaceNext).performClick()
        waitUntil { idle(); act.isFinishing }
        // single() fails if the user has no review or more than one.
        val review = server.account().reviewsOf(id).single()
        assertEquals("440304199501017893", review["IDCardNumber"].asString)
        assertEquals("pending", server.user(id).getAsJsonObject("identity")["status"].asString)
    }

    @Test
    fun faceCheckGuide_recoversTheAccountToANewNumber() {
        val id = Backend.loginWithProfile("13802000012", User(info = Info(name = "Su", gender = "female", age = 30)))
        // Verifies the identity first, so the recovery screen has a name and number to match.
        verify(open(RegisterIdCardVerityAct.createIntent(app, false)), R.id.idCardNameEdt, R.id.idCardNumberEdt, R.id.verityNext, "苏晴", "110105199003071239")
        started()
        AccountRepository.logout()
        val act = open(FaceCheckGuideAct.createIntent(app, PhoneNumberLoginAct.FROM_MODIFY_PHONE_NUMBER_OUT_APP))
        act.findViewById<EditText>(R.id.faceCheckName).setText("苏晴")
        act.findViewById<EditText>(R.id.faceCheckIdNumber).setText("110105199003071239")

        // Entering the same name and number leads to a code login. Logging in with the new number
        // must yield the same account.
        assertEquals(id, codeLogin(open(click(act, R.id.faceCheckNext)), "13802000013"))
    }

    @Test
    fun clipboardCodes_appshareOpensTheSharersProfile_appinviteBooksTheReward() {
        val sharer = Backend.loginWithProfile("13802000014", User(info = Info(name = "Xia", gender = "female", age = 27)))
        // The sharer's encrypted id, which the clipboard codes carry.
        val token = UserRepository.fetchWechatLink(sharer).await().encID
        val me = profiled("13802000015", "Dong")
        // Turns on the card-sharing and flower switches these clipboard codes depend on.
        server.setConfig(JsonParser.parseString("""{"cardShared": true, "flowerConfig": {"flower_00": true, "flower_01": true}}""").asJsonObject)
        ConfigRepository.getInstance().refreshConfig()
        // The refresh is asynchronous, so a switch is polled until it reads as enabled.
        waitUntil { ConfigRepository.getInstance().isFlower00Enabled() }

        // Puts an appshare code on the clipboard before the login screen opens, so that screen
        // reads it.
        clip("qs_channel:appshare##userid:$sharer##encid:$token")
        // The controller is kept so the same activity can be paused and resumed after the second
        // code.
        val controller = Robolectric.buildActivity(PasswordLoginAct::class.java, PasswordLoginAct.createIntent(app, "")).setup()
        val profile = started()
        assertEquals(ProfileAct::class.java.name, profile.component!!.className)

        // The invite code replaces the share code on the clipboard.
        clip("qs_channel:appinvite##userid:$sharer##encid:$token")
        // Resuming makes the screen read the clipboard again.
        controller.pause().resume()
        waitUntil { idle(); server.account().inviterOf(me) == sharer }
    }

    // ---- the user's steps ----

    /** A user who registered before and now logs in with the code, as the app keeps such a user. */
    private fun profiled(phone: String, name: String): Long {
        // Stores the profile first. The second login then returns the id the rest of the test
        // uses.
        Backend.loginWithProfile(phone, User(info = Info(name = name, gender = "female", age = 27)))
        return Backend.login(phone)
    }

    /** Types [phone] on PhoneNumberLoginAct, then the code it was sent; returns the user logged in. */
    private fun codeLogin(act: Activity, phone: String): Long {
        // Types into the phone field on whichever phone-entry screen was passed in.
        act.findViewById<EditText>(R.id.phoneNumberEdt).setText(phone)
        val codeAct = open(click(act, R.id.phoneLoginNext))
        type(codeAct.findViewById(R.id.codeInputView), smsCode(phone))
        // Waits until a user id is set and a next screen is queued. Peeking leaves that intent in
        // the queue for the caller's started().
        waitUntil { idle(); AccountRepository.getUserId() != AccountRepository.NO_USER_ID && shadowOf(app).peekNextStartedActivity() != null }
        return AccountRepository.getUserId()
    }

    /**
     * Fills in a name and ID number on any verification screen, given its three view ids, then
     * submits.
     */
    private fun verify(act: Activity, nameId: Int, numberId: Int, goId: Int, name: String, number: String) {
        act.findViewById<EditText>(nameId).setText(name)
        act.findViewById<EditText>(numberId).setText(number)
        act.findViewById<View>(goId).performClick()
        // Runs the work posted by the click. Callers then wait for a toast, a finish or a start.
        idle()
    }

    private fun setPassword(phone: String, password: String) {
        // The code is requested for setting a password and then read from the debug list.
        AccountRepository.sendAuthCode("86", phone, AuthViewModel.ACTION_SET_PASSWORD).await()
        AccountRepository.setPassword(SetPasswordReq("86", phone, smsCode(phone), password)).await()
    }

    /**
     * WeChat answers as its SDK's channel sends: to <package>.wxapi.WXEntryActivity, with its token and
     * checksum; the system starts the activity that name resolves to.
     */
    private fun wechatReplies(resp: BaseResp) {
        // Sends the reply through the SDK's own channel to this app's package.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp"
            // The response is written into a bundle together with the token key the SDK's channel
            // checks.
            bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // The start the channel caused. It must name the package's WXEntryActivity.
        val reply = started()
        assertEquals("${app.packageName}.wxapi.WXEntryActivity", reply.component!!.className)
        // WXEntryActivity is resolved through the package manager to the activity that handles it.
        // That class is built with the reply intent, because Robolectric never launches a started
        // activity itself.
        val target = app.packageManager.getActivityInfo(reply.component!!, 0).targetActivity
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(target) as Class<Activity>, reply).setup()
    }

    private fun clip(code: String) {
        // URL_SAFE with NO_WRAP gives one line with no '+' or '/', for example "qs_channel:..."
        // encoded without a trailing newline.
        val text = Base64.encodeToString(code.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("share", text))
    }

    // ---- helpers ----

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Takes the most recent debug code for the number, so calling this after a new send returns
     * the fresh code.
     */
    private fun smsCode(phone: String) = AccountRepository.getDebugAuthCodes(phone).await().last().smsCode!!

    /**
     * Adds one modulo a million and pads to six digits: "123456" becomes "123457", and "999999"
     * wraps to "000000".
     */
    private fun wrong(code: String) = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

    /** Types into the code boxes of an AuthCodeInput. */
    private fun type(input: ViewGroup, code: String) {
        (0 until input.childCount).map { input.getChildAt(it) }.filterIsInstance<EditText>().single().setText(code)
        // Runs the handling posted by the text change, such as submitting the complete code.
        idle()
    }

    /**
     * Clicks, then waits for and consumes the start the click caused.
     */
    private fun click(act: Activity, id: Int): Intent {
        act.findViewById<View>(id).performClick()
        return started()
    }

    /**
     * Alternates main-looper idling with polling the queue. The intent it returns is taken off the
     * queue.
     */
    private fun started(): Intent {
        var next: Intent? = null
        waitUntil { idle(); next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Opens the class named in the intent's component, so the intent must be explicit. setup()
     * runs it through create, start and resume.
     */
    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** A photo: a face (a skin-tone oval with eyes and a mouth) or a plain grey card. */
    private fun image(face: Boolean): File {
        // A 160×160 RGB image, drawn with AWT on the host JVM, not with Android graphics.
        val img = BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = if (face) Color.WHITE else Color.GRAY
        g.fillRect(0, 0, 160, 160)
        if (face) {
            g.color = Color(224, 172, 140)
            g.fillOval(50, 30, 60, 80)
            g.color = Color(40, 30, 30)
            g.fillOval(64, 58, 8, 6)
            g.fillOval(88, 58, 8, 6)
            g.fillRect(70, 88, 20, 4)
        }
        g.dispose()
        // Written as a PNG to a new temporary file, with a prefix that shows whether it holds a
        // face or a card.
        return File.createTempFile(if (face) "face" else "card", ".png").also { ImageIO.write(img, "png", it) }
    }
}
