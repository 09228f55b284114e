/*
 * Drives the profile screens under Robolectric against the in-process Backend server: each case
 * connects, logs in with a phone number, opens screens through `open`, taps views and then checks
 * what the server stored. Another user's profile comes from `othersProfile`, which opens MainAct
 * first, and one's own profile comes from `myProfileFromTheMeTab`. Robolectric does not pass
 * results between activities, so `handBack` gives a finished screen's result to its starter and
 * `pick` answers a media-picker launch with a freshly written JPEG. Every controller built by
 * `open` goes into `screens`, and `closeScreens` destroys them newest first after each case. Views
 * are found with the recursive `find`, `texts` and `laidOut`; `laidOut` lays the window out at
 * 720×1280 so that RecyclerView rows exist.
 */
package com.weltelor.x.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.permission.PermissionFragment
import com.weltelor.x.profile.my.EditProfileVM
import com.weltelor.x.profile.my.audio.RecordAudioAct
import com.weltelor.x.profile.my.editmylife.AddDescAct
import com.weltelor.x.profile.my.editmylife.EditMyLifeAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.testing.await
import com.weltelor.x.wallet.repository.WalletRepository
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import com.weltelor.x.profile.view.adapter.MyVoiceAdapter
import me.drakeet.multitype.MultiTypeAdapter
import org.junit.Assert.assertFalse
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * JUnit makes a new instance for each case, so `screens` only ever holds the controllers of the
 * case that is running.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    @Test
    fun anotherUsersProfile_showsTheBottomBar_andALikeBackMatches() {
        // A null source opens the profile as an ordinary one, which is the case whose bottom bar
        // is checked below.
        val (act, me, other) = othersProfile("13810000001", null)
        // The other user has already given me relation 1, so my own like below is the second half
        // of a mutual like and should produce a match.
        Backend.server.addRelation(other, me, 1)
        // `filter` keeps the list's order, so the equality below holds only when exactly the first
        // two ids are shown and the other four are not.
        val buttons = listOf(R.id.profileStrangerLike, R.id.profileStrangerDislike, R.id.sendFlower, R.id.profileSingleFlower, R.id.profileMsgBtn, R.id.to_recommend)
        // an ordinary profile's section (like and pass) is all of the bottom bar that shows
        waitUntil { buttons.filter { act.findViewById<View>(it).isShown } == buttons.take(2) }
        // she has recorded no voice, so her profile has no voice row
        assertFalse((act.findViewById<RecyclerView>(R.id.profileRv).adapter as MultiTypeAdapter).items.any { it is MyVoiceAdapter.MyVoiceModel })

        act.findViewById<View>(R.id.profileStrangerLike).performClick()
        // Idling the main looper runs the work the click posted before the server is polled.
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { Backend.server.isMatched(me, other) }
        // Relation 1 is what a like stores; the pass case below expects 3.
        assertEquals(1, Backend.server.relationOf(me, other))
    }

    @Test
    fun aPass_isSavedAndClosesTheProfile() {
        val (act, me, other) = othersProfile("13810000005", null)
        act.findViewById<View>(R.id.profileStrangerDislike).performClick()
        // The profile finishing is the sign that the pass was handled, and only then is the stored
        // relation read.
        waitUntil { act.isFinishing }
        assertEquals(3, Backend.server.relationOf(me, other))
    }

    @Test
    fun aFlower_fromAUserCard_isPaidInCoins() {
        val popup = "新人礼：50金币"
        // The pop-up is set before `othersProfile` opens MainAct, so that screen shows it and
        // `othersProfile` can dismiss it by its text.
        Backend.connect().dating().setPopUp("walletPopup", popup) // the operators' pop-up for new users
        // The `finally` clears the pop-up even when `othersProfile` throws, so MainAct in later
        // cases does not show it.
        val (act, me, other) = try { othersProfile("13810000006", "USER_CARD", popup) } finally { Backend.server.dating().setPopUp("walletPopup", null) }
        // Both the server and the app's balance LiveData must hold the 50 coins before the tap;
        // otherwise the flower could be refused for lack of coins.
        waitUntil { Backend.server.money().balanceOf(me) == 50L && WalletRepository.getBalanceLiveData().value == 50L }
        act.findViewById<View>(R.id.profileSingleFlower).performClick()
        waitUntil { Backend.server.money().giftsFrom(me, other) == 1 }
        // The balance is only required to have dropped, not to have fallen by any particular
        // price.
        assertTrue(Backend.server.money().balanceOf(me) < 50)
    }

    @Test
    fun theChatAndTheTitleMenusReport_fromAChatsTitleAvatar() {
        val (act, _, _) = othersProfile("13810000007", "TITLE_AVATAR")
        act.findViewById<View>(R.id.profileMsgBtn).performClick()
        // `nextStartedActivity` removes the launch it returns, so the check at the report step
        // below sees only the report screen.
        assertEquals(MessagesAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // The title menu opens an AlertDialog, and tapping its first row must start the report
        // guide.
        act.findViewById<View>(R.id.new_group_post_title_menu).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(ReportGuideAct::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun fromAGroupPost_aVerifiedUserWhosePhotoIsUnderReview_isToldSo_andHisLikeIsHeld() {
        // `before` runs after my login and before the other user exists or MainAct opens, so my
        // account is already under review when the profile loads.
        val (act, me, other) = othersProfile("13810000011", ProfileAct.POST_GROUP_FOLLOW_KEY) { Backend.sendForReview("Tao", "110102198506123017") }
        try {
            waitUntil { act.findViewById<View>(R.id.profileStrangerLike).isShown }
            act.findViewById<View>(R.id.profileStrangerLike).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The toast text is the whole signal that the like was stopped because of the review.
            assertEquals("认证审核中", ShadowToast.getTextOfLatestToast())
            // No relation exists at all, so the held like never reached the server.
            assertNull(Backend.server.relationOf(me, other))
        } finally {
            AccountRepository.logout() // the review result would otherwise stay with the next tests
        }
    }

    @Test
    fun anUnknownId_opensWithoutACrash() {
        Backend.connect()
        Backend.loginWithProfile("13810000002", User(info = Info(name = "Tao", gender = "male", age = 30)))
        // This id matches no user on the server; the case passes if the screen either closes or
        // shows its error view without throwing.
        val act = Robolectric.buildActivity(ProfileAct::class.java,
            ProfileAct.createIntent(RuntimeEnvironment.getApplication(), userId = 987654321L)).setup().get()
        waitUntil { act.isFinishing || act.findViewById<View>(R.id.profileErrorUser).visibility == View.VISIBLE }
    }

    @Test
    fun editProfile_fromTheMeTab_savesANewNicknameAndIntro_andRefusesTooShortOnes() {
        Backend.connect()
        val me = Backend.loginWithProfile("13810000003", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()

        // `row` clicks the parent of the title TextView, because the whole row is what responds to
        // clicks.
        row(profile, "基本资料").performClick()
        val baseInfo = open<EditBaseInfoAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        baseInfo.findViewById<View>(R.id.basicNike).performClick()
        val input = open<SingleLineInputAct>(shadowOf(baseInfo).nextStartedActivityForResult.intent)
        // An empty name comes first so that the refusal toast is seen before a valid name is
        // saved.
        input.findViewById<EditText>(R.id.simpleInputEdt).setText("")
        // The input screen's done item is read from its own options menu, because its id is not
        // fixed here.
        shadowOf(input).clickMenuItem(menuId(input))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("字数不能少于1", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.simpleInputEdt).setText("Bao")
        shadowOf(input).clickMenuItem(menuId(input))
        // The accepted name finishes the input screen, and `handBack` gives its result to the
        // base-info screen.
        handBack(input, baseInfo)
        // Pressing back finishes the base-info screen, whose result then goes back to
        // MyProfileAct.
        baseInfo.onBackPressed()
        handBack(baseInfo, profile)

        row(profile, "自我介绍").performClick()
        val intro = open<MultiLineInputAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        intro.findViewById<EditText>(R.id.introduceInputEdt).setText("太短了")
        shadowOf(intro).clickMenuItem(R.id.id_menu_done)
        shadowOf(Looper.getMainLooper()).idle()
        // Text that is too short is refused with a toast and the screen stays open; the longer
        // text below is then accepted.
        assertEquals("字数不能少于30", ShadowToast.getTextOfLatestToast())
        val text = "我喜欢在周末去爬山，也喜欢安静地读书，希望遇到一个愿意一起慢慢生活的人。"
        intro.findViewById<EditText>(R.id.introduceInputEdt).setText(text)
        shadowOf(intro).clickMenuItem(R.id.id_menu_done)
        handBack(intro, profile)
        // Menu item 1 saves the profile; nothing reaches the server before this tap, so the server
        // is only polled afterwards.
        shadowOf(profile).clickMenuItem(1)

        waitUntil { Backend.server.user(me)!!.getAsJsonObject("info").get("name").asString == "Bao" }
        assertEquals(text, Backend.server.user(me)!!.getAsJsonObject("info").get("description").asString)
    }

    @Test
    fun theEvaluationAndTheBackground_areSavedFromMyProfile() {
        val server = Backend.connect()
        val me = Backend.loginWithProfile("13810000004", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()

        row(profile, "详细资料").performClick()
        val evaluation = open<InfoEvaluationAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        evaluation.findViewById<View>(R.id.evaluationCompany).performClick()
        val company = shadowOf(evaluation).nextStartedActivityForResult
        // Instead of opening the company input screen, the test answers its launch directly with
        // an `INPUT_CONTENT` extra of "Acme".
        shadowOf(evaluation).receiveResult(company.intent, Activity.RESULT_OK, Intent().putExtra("INPUT_CONTENT", "Acme"))
        evaluation.findViewById<View>(R.id.evaluationCar).performClick()
        evaluation.findViewById<View>(R.id.evaluationCar).performClick() // a quick second tap: a new picker replaces the one showing
        shadowOf(Looper.getMainLooper()).idle()
        // The server stores the confirmed first entry as car ownType 2, which the last assertion
        // checks.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pickerViewBtn).performClick() // the first entry, has a car
        shadowOf(evaluation).clickMenuItem(1)
        handBack(evaluation, profile)

        row(profile, "背景图片").performClick()
        val background = open<BackgroundImageSettingAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        val images = background.findViewById<RecyclerView>(R.id.backgroundImageRv)
        // The RecyclerView creates children only when it is laid out, so each poll lays it out
        // again until the images have loaded.
        waitUntil { images.layout(0, 0, 720, 1280); images.childCount > 0 }
        images.getChildAt(0).performClick()
        handBack(background, profile)
        shadowOf(profile).clickMenuItem(1)

        waitUntil { server.user(me)!!.getAsJsonObject("info").has("backgroundImage") }
        val info = server.user(me)!!.getAsJsonObject("info")
        // The URL must name a file the server actually holds, not just any string.
        assertTrue(server.file(info.getAsJsonObject("backgroundImage").get("url").asString)!!.isNotEmpty()) // one the server offers and serves
        assertEquals("Acme", info.getAsJsonObject("job").get("industry").asString)
        assertEquals(2, info.getAsJsonObject("wealth")?.getAsJsonObject("car")?.get("ownType")?.asInt)
    }

    @Test
    fun theAvatar_fromTheGallery_isSaved() {
        Backend.connect()
        val me = Backend.loginWithProfile("13810000008", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()
        // Storage permissions are granted before the avatar is tapped, so picking from the gallery
        // starts the picker at once instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        (find(profile.window.decorView) { it is SimpleDraweeView }!!.parent as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Row 0 of the dialog is the gallery; `pick` then answers the picker with a new JPEG.
        pick(profile)
        // The edited user gets an http URL only once the upload has finished; saving before that
        // would send the local file instead.
        waitUntil { edited(profile).info?.avatar?.image?.url?.startsWith("http") == true }
        shadowOf(profile).clickMenuItem(1)
        waitUntil { Backend.server.user(me)!!.getAsJsonObject("info").has("avatar") }
        val url = Backend.server.user(me)!!.getAsJsonObject("info").getAsJsonObject("avatar").getAsJsonObject("image").get("url").asString
        assertTrue(Backend.server.file(url)!!.isNotEmpty())
    }

    @Test
    fun theAvatar_fromTheCamera_asksForTheCameraBeforeItOpens() {
        Backend.connect()
        Backend.loginWithProfile("13810000012", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()
        (find(profile.window.decorView) { it is SimpleDraweeView }!!.parent as View).performClick()
        // Earlier launches are cleared so that the null check below sees only what the camera row
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // Row 1 is the camera; permissions were not granted in this case, so a PermissionFragment
        // must appear and no activity may start.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(profile.supportFragmentManager.fragments.any { it is PermissionFragment })
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity) // the camera stays closed
    }

    @Test
    fun aLifePhoto_withCaptionAndTag_isSaved() {
        Backend.connect()
        val me = Backend.loginWithProfile("13810000009", User(info = Info(name = "Tao", gender = "male", age = 30)))
        val profile = myProfileFromTheMeTab()
        row(profile, "我的生活").performClick()
        val life = open<EditMyLifeAct>(shadowOf(profile).nextStartedActivityForResult.intent)
        // The add button for a tag is found after layout, and the title next to it is read so that
        // the same tag can be checked on the caption screen and on the server.
        val guide = laidOut(life) { it.id == R.id.editMyLifeTagGuideAdd }
        val tag = ((guide.parent as View).findViewById<TextView>(R.id.editMyLifeTagGuideTitle)).text.toString()
        guide.performClick()
        pick(life)
        // The caption screen starts only after the picked photo has been processed, so the test
        // waits for that launch before opening it.
        waitUntil { shadowOf(life).peekNextStartedActivityForResult()?.intent?.component?.className == AddDescAct::class.java.name }
        val caption = open<AddDescAct>(shadowOf(life).nextStartedActivityForResult.intent)
        assertEquals(tag, caption.findViewById<TextView>(R.id.addDescTag).text.toString())
        caption.findViewById<EditText>(R.id.addDescEdt).setText("周末去爬山")
        caption.findViewById<View>(R.id.addDescGo).performClick()
        // Idling for 500 ms runs the delayed work that the caption's Go button posts before the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        handBack(caption, life)
        life.onBackPressed()
        handBack(life, profile)
        shadowOf(profile).clickMenuItem(1)

        waitUntil { Backend.server.user(me)!!.has("medias") }
        val media = Backend.server.user(me)!!.getAsJsonArray("medias")[0].asJsonObject
        assertEquals("周末去爬山", media.get("description").asString)
        // The server stores the tag as a number, and `buildLifestyleTags` maps it back to the
        // title shown on the guide.
        assertEquals(tag, com.weltelor.app.utils.AddressData.buildLifestyleTags().getValue(media.get("tag").asInt))
        assertTrue(Backend.server.file(media.getAsJsonObject("image").get("url").asString)!!.isNotEmpty())
    }

    @Test
    fun theVoiceIntro_recordedThenDeleted_isGoneOnAFreshLoad() {
        Backend.connect()
        val me = Backend.loginWithProfile("13810000010", User(info = Info(name = "Tao", gender = "male", age = 30)))
        // The recorder reads a sine wave: sample k is 8000·sin(k/5), so the audio is not silent.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                for (k in 0 until size) data[offset + k] = (8000 * Math.sin(k / 5.0)).toInt().toShort()
                // Each read sleeps as long as its samples would take at 16000 per second, e.g.
                // 1600 samples sleep 100 ms, so recording time follows real time.
                Thread.sleep(size * 1000L / 16000)
                return size
            }
        })
        // Every file descriptor the retriever opens is mapped to one named source whose duration
        // is 2000 ms, which the server later reports as 2.0 seconds.
        DataSource.setFileDescriptorTransform { _, _ -> // the platform's retriever reads the clip's length
            "voice-intro".also { ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(it), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000") }
        }
        try {
            var profile = myProfileFromTheMeTab()
            val add = laidOut(profile) { it.id == R.id.itemAddMyVoiceLayout }
            // Before recording there is no delete button and no rejection tip; the parent of the
            // add layout is what takes the click.
            assertNull(find(profile.window.decorView) { (it.id == R.id.deleteVoice || it.id == R.id.myVoiceRejectTip) && it.isShown })
            (add.parent as View).performClick()
            val recorder = open<RecordAudioAct>(shadowOf(profile).nextStartedActivityForResult.intent)
            // RECORD_AUDIO is granted before the microphone is pressed, so recording starts
            // without a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            val button = recorder.findViewById<View>(R.id.microPhoneLayout)
            // The button is pressed, held for two seconds of real time so the recorder thread
            // reads audio, the main looper is advanced 1500 ms, and then the button is released.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            Thread.sleep(2000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            waitUntil { recorder.findViewById<View>(R.id.confirmRecord).visibility == View.VISIBLE }
            recorder.findViewById<View>(R.id.confirmRecord).performClick()
            handBack(recorder, profile)
            shadowOf(profile).clickMenuItem(1)
            waitUntil { Backend.server.user(me)!!.getAsJsonObject("info").has("voice") }
            val voice = Backend.server.user(me)!!.getAsJsonObject("info").getAsJsonObject("voice")
            assertEquals(2.0, voice.get("duration").asDouble, 0.001)
            assertTrue(Backend.server.file(voice.get("url").asString)!!.isNotEmpty())

            // A second MyProfileAct is opened to delete the voice from a fresh load rather than
            // from the screen that recorded it.
            profile = myProfileFromTheMeTab()
            val fresh = UserRepository.fetchUser(me).await()
            assertTrue(fresh.info?.voice != null && edited(profile).info?.voice != null)
            // Deleting before the screen's own refresh arrives could let that refresh bring the
            // voice back, so the test waits until the edited user equals the fetched one.
            waitUntil { edited(profile) == fresh } // the screen's own refresh has landed
            laidOut(profile) { it.id == R.id.deleteVoice && it.visibility == View.VISIBLE }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Among all dialogs shown, the one whose message is the delete question is picked, and
            // its positive button is pressed.
            val ask = ShadowDialog.getShownDialogs().last { it.findViewById<TextView>(android.R.id.message)?.text == "是否删除已录制的声音？" }
            (ask as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The edited user loses the voice right away, and the delete button is hidden before
            // anything is saved.
            assertNull(edited(profile).info?.voice)
            assertNull(find(profile.window.decorView) { it.id == R.id.deleteVoice && it.isShown })
            shadowOf(profile).clickMenuItem(1)
            // The screen finishing shows that the save was handled; the server and a fresh fetch
            // must both then lack the voice.
            waitUntil { profile.isFinishing }
            waitUntil { !Backend.server.user(me)!!.getAsJsonObject("info").has("voice") }
            assertNull(UserRepository.fetchUser(me).await().info?.voice)
            // The save after the delete keeps the other fields, so the name is still there.
            assertEquals("Tao", Backend.server.user(me)!!.getAsJsonObject("info").get("name").asString)
        } finally {
            // Both shadows are static, so they are reset even when the case fails, otherwise later
            // tests would read this fake audio and duration.
            ShadowAudioRecord.clearSource()
            DataSource.reset()
        }
    }

    /** Another user's profile as the app opens it from [from], for a verified signed-in user. */
    private fun othersProfile(phone: String, from: String?, walletPopup: String? = null, before: () -> Unit = {}): Triple<ProfileAct, Long, Long> {
        // A verified identity is set so that the like and pass buttons act; the review case
        // overrides this through `before`.
        val server = Backend.connect()
        val me = Backend.loginWithProfile(phone, User(info = Info(name = "Tao", gender = "male", age = 30),
            verifications = Verifications(identityVerified = true)))
        // `before` runs after login and before the other user is added and any screen opens.
        before()
        val other = server.addUser("Lanxiang", "female", 27, null)
        open<MainAct>(MainAct.createMainIntent(RuntimeEnvironment.getApplication())) // the logged-in start keeps the user
        walletPopup?.let { text -> // the main screen's wallet pop-up, taken
            var popup: android.app.Dialog? = null
            // The wanted pop-up is matched by its message text and must have been shown before its
            // positive button is pressed.
            waitUntil { popup = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(android.R.id.message)?.text == text }; popup != null }
            (popup as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // `from` is passed to ProfileAct unchanged and decides which buttons its bottom bar
        // offers.
        val act = open<ProfileAct>(ProfileAct.createIntent(RuntimeEnvironment.getApplication(), userId = other, from = from))
        // The profile counts as loaded once the other user's name is visible in the window.
        waitUntil { texts(act.window.decorView).any { it.contains("Lanxiang") } }
        return Triple(act, me, other)
    }

    /** The user MyProfileAct is editing. */
    private fun edited(profile: MyProfileAct) = profile.getViewModel(EditProfileVM::class.java).editUser

    /** Hands the media picker [act] opened a photo from the gallery. */
    private fun pick(act: Activity) {
        // The nanoTime in the name gives each pick its own file, so two picks in one case never
        // share one.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo${System.nanoTime()}.jpg")
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's launch is answered with OK and a one-item `selected_image` list holding the
        // file's URI.
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("selected_image", arrayListOf(Uri.fromFile(file))))
    }

    /** The first view of [act], laid out on a phone-sized screen, that passes [test]. */
    private fun laidOut(act: Activity, test: (View) -> Boolean): View {
        var view: View? = null
        // Views can appear after data loads, so every poll measures and lays out again before
        // searching.
        waitUntil {
            act.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
                layout(0, 0, 720, 1280)
            }
            view = find(act.window.decorView, test)
            view != null
        }
        return view!!
    }

    /** The Me tab of a logged-in start, and its "Edit profile". */
    private fun myProfileFromTheMeTab(): MyProfileAct {
        val main = open<MainAct>(MainAct.createMainIntent(RuntimeEnvironment.getApplication()))
        // Selecting the Me tab and idling lets its fragment build the edit-profile button that is
        // clicked next.
        main.findViewById<BottomNavigationView>(R.id.main_tabs).selectedItemId = MainTab.ME.resourceId
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.me_edit_profile).performClick()
        val profile = open<MyProfileAct>(shadowOf(main).nextStartedActivity)
        // The screen counts as ready once the logged-in user's name shows.
        waitUntil { texts(profile.window.decorView).any { it.contains("Tao") } }
        return profile
    }

    /**
     * The controller goes into `screens` before `setup`, so even a screen whose setup throws is
     * destroyed after the case.
     */
    private inline fun <reified T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(T::class.java, intent).also { screens += it }.setup().get()

    /** The screens a case opened, closed after it so that no main screen of its stays to hear the next tests' events. */
    private val screens = mutableListOf<ActivityController<*>>()

    /**
     * Screens are destroyed newest first, the reverse of the order they were opened.
     */
    @After
    fun closeScreens() = screens.reversed().forEach { it.destroy() }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private fun handBack(from: Activity, to: Activity) {
        // The result is read only once `from` is finishing, so `resultCode` and `resultIntent` are
        // the final ones.
        waitUntil { from.isFinishing }
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        // Idling runs the work the starter posts on receiving the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun menuId(act: Activity): Int {
        val menu = RoboMenu(act)
        // A fresh RoboMenu is filled by the screen's own `onCreateOptionsMenu`, and its first item
        // is what the screen shows as done.
        act.onCreateOptionsMenu(menu)
        return menu.getItem(0).itemId
    }

    /** The row of MyProfileAct whose title is [title]. */
    private fun row(act: Activity, title: String): View =
        find(act.window.decorView) { it is TextView && it.text == title }!!.parent as View

    /**
     * The search is depth-first and checks a parent before its children, so a matching parent wins
     * over any match inside it.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE skips its whole subtree, so text under a hidden parent is
        // never returned.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
