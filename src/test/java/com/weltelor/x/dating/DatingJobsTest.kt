/*
 * Runs the dating, matchmaker-call and masked-party screens end to end under Robolectric,
 * switching accounts through Backend and checking results both on screen and in the backend's
 * records. Tests sign users in with pair, confirmed, verifiedMan or pendingReview, and open
 * screens through start or open. They poll with waitUntil while idle advances the main looper
 * clock. Every activity built is kept in screens, which closeScreens destroys after each test. The
 * status numbers compared are the backend's own values; the tests only check which one a step
 * leads to.
 */
package com.weltelor.x.dating

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.longlink.api.LongLink
import com.weltelor.longlink.api.options.ConnectOptions
import com.weltelor.longlink.api.options.SessionConfig
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct
import com.weltelor.x.network.EnvironmentConfig
import java.util.concurrent.CopyOnWriteArrayList
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.main.MainAct
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.data.Text
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.data.Image
import com.weltelor.x.masked_party.api.MaskedPartyApi
import com.weltelor.x.masked_party.data.RoomBaseInfoResp
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.x.message.data.Message
import stubs.backend.DatingBackend
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.dating.ui.DatingCancelAct
import com.weltelor.x.dating.ui.DatingInvalidAct
import com.weltelor.x.dating.ui.DatingRemindAct
import com.weltelor.x.dating.ui.DatingSuccessAct
import com.weltelor.x.dating.ui.DatingTimePick
import com.weltelor.x.dating.ui.DatingTimePickAct
import com.weltelor.x.dating.ui.DatingToStartAct
import com.weltelor.x.dating.ui.DatingUpdateAct
import com.weltelor.x.dating.ui.VideoChatActivity
import com.weltelor.x.dating.ui.VoiceCallAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import io.agora.rtc.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.Instant
import java.util.Date

/** The dating jobs, as two users run them against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DatingJobsTest {
    /**
     * Both are getters, read anew on each use; server connects once per test instance, since JUnit
     * makes a new instance for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = Backend.connect()
    private val repo get() = DatingRepository.getInstance()

    @Test
    fun chatPopUp_withAMatchedUser_proposesATime() {
        val (me, other) = pair("13805000001", "13805000002")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val chat = screen(MessagesAct.createIntent(app, other, MessagesAct.MessageFrom.FROM_CONVERSATION))
        val title = chat.findViewById<TextView>(R.id.dating_title_text)
        // The title changes after the chat has loaded the pair's dating state, so it is polled.
        waitUntil { title.text == chat.getString(R.string.dating_text_videochat) }

        chat.findViewById<View>(R.id.dating_to_pick_time).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Moves the day wheel one day ahead, then confirms with the dialog's button labelled 确定,
        // found by its text.
        later(picker, 1)
        click(picker, "确定")

        waitUntil { title.text == chat.getString(R.string.dating_text_wait_to_confirm) }
        assertEquals(100, server.dating().datingOf(me, other).getAsJsonObject("dating").get("status").asInt)
    }

    @Test
    fun timePick_twoTimesSent_fewerKeepSendDisabled() {
        val (me, other) = pair("13805000003", "13805000004")
        val pick = start<DatingTimePickAct>(host()) { DatingTimePickAct.start(it, other) }
        val send = pick.findViewById<View>(R.id.picktime_send)
        // Send stays disabled before each pick and after the first one; it enables once the second
        // time is confirmed.
        for ((i, id) in listOf(R.id.picktime_1, R.id.picktime_2).withIndex()) {
            assertFalse(send.isEnabled)
            pick.findViewById<View>(id).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            later(dialog, 1)
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
            if (i == 0) assertFalse(send.isEnabled)
        }
        assertTrue(send.isEnabled)
        send.performClick()

        waitUntil { server.dating().datingOf(me, other) != null }
        // The backend's dating holds one entry per time sent, here two.
        assertEquals(2, server.dating().datingOf(me, other).getAsJsonArray("datingTime").size())
    }

    @Test
    fun timePick_aTimeTheOtherUserHasConfirmed_isLeftOutOfTheRequest() {
        val (me, other) = pair("13805000034", "13805000035")
        val pick = start<DatingTimePickAct>(host()) { DatingTimePickAct.start(it, other) }
        val picks = listOf(R.id.picktime_1, R.id.picktime_2, R.id.picktime_3).map { pick.findViewById<DatingTimePick>(it) }
        for (p in picks) {
            p.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            later(dialog, 1)
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
        }
        // meanwhile the other user confirms a dating with someone else at the second time
        val taken = picks[1].timeRange!!
        // A third user matches other and proposes the second time; other then confirms it, and the
        // first user signs back in before sending, with the pick screen still open.
        val third = signIn("13805000036")
        server.dating().match(third, other)
        repo.createDating(other, mutableListOf(taken)).await()
        signIn("13805000035")
        repo.confirmDating(datingWith(other, third).id, taken).await()
        signIn("13805000034")
        pick.findViewById<View>(R.id.picktime_send).performClick()

        waitUntil { server.dating().datingOf(me, other) != null }
        // Start times come back as ISO-8601 strings; parsed to epoch milliseconds and sorted, they
        // must equal the first and third picks, without the confirmed second time.
        val sent = server.dating().datingOf(me, other).getAsJsonArray("datingTime").map { Instant.parse(it.asJsonObject["start"].asString).toEpochMilli() }
        assertEquals(listOf(picks[0], picks[2]).map { it.timeRange!!.start!!.time }.sorted(), sent.sorted())
    }

    @Test
    fun update_theOtherUserConfirmsOneTime() {
        val (_, other) = pair("13805000005", "13805000006")
        // Two times, 26 and 30 hours ahead; the second phone's user then signs in to confirm one
        // of them.
        repo.createDating(other, ranges(26, 30)).await()
        val me = signIn("13805000006")

        val update = open<DatingUpdateAct>(datingWith(me, other))
        val confirm = update.findViewById<View>(R.id.confirm)
        // Confirm enables once the screen has loaded the times.
        waitUntil { confirm.isEnabled }
        confirm.performClick()

        waitUntil { datingWith(me, other).dating!!.status == 300 }
    }

    @Test
    fun toStart_thenCancelWithAReason_andTheInvalidScreen() {
        val (me, other) = confirmed("13805000007", "13805000008", 26)
        val toStart = open<DatingToStartAct>(datingWith(me, other))
        // Twenty-six hours ahead, the screen shows the time but hides its start button.
        assertTrue(toStart.findViewById<TextView>(R.id.time_text).text.isNotEmpty())
        assertEquals(View.GONE, toStart.findViewById<View>(R.id.dating_to_start).visibility)

        val cancel = start<DatingCancelAct>(toStart) { toStart.findViewById<View>(R.id.to_cancel).performClick() }
        val button = cancel.findViewById<View>(R.id.cancel)
        // Cancel needs a reason: it stays disabled until one is picked.
        assertFalse(button.isEnabled)
        val reason = cancel.findViewById<TextView>(R.id.reason_2)
        reason.performClick()
        assertTrue(button.isEnabled)
        button.performClick()
        waitUntil { datingWith(me, other).dating!!.status == 306 }

        val cancelled = datingWith(me, other)
        // The chosen reason's text is stored as the dating's comment, and the invalid screen then
        // shows the cancelled-by-me text.
        assertEquals(reason.text.toString(), cancelled.comment)
        val invalid = open<DatingInvalidAct>(cancelled)
        assertEquals(invalid.getString(R.string.dating_text_CancelByMe), invalid.findViewById<TextView>(R.id.dating_status_text).text)
    }

    @Test
    fun reminderAtTheStart_opensTheVideoDating() {
        val (me, other) = confirmed("13805000011", "13805000012", 0)
        val dating = datingWith(me, other)
        // Robolectric's media player needs media info for any source it plays; this gives every
        // source one second of length and no preparation delay, so the reminder screen can play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        val remind = start<DatingRemindAct>(host()) {
            // A dating confirmed 0 hours ahead starts 2 minutes from now, and the reminder is
            // started with that time.
            DatingRemindAct.start(app, other, dating.id, dating.dating!!.datingStart!!.time)
        }
        val video = start<VideoChatActivity>(remind) { remind.findViewById<View>(R.id.to_dating).performClick() }
        // The video screen receives the whole Dating as a parcelable extra, matched here by id.
        assertEquals(dating.id, video.intent.getParcelableExtra<Dating>("VideoChatActivity.dating")!!.id)
    }

    @Test
    fun videoDating_bothSidesOnlineByTheirBeats_runs_thenHungUpIsFinished() {
        // confirmed returns the confirming user first, so me is the second phone's user and other
        // is the proposer.
        val (me, other) = confirmed("13805000013", "13805000014", 0)
        val dating = datingWith(me, other)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        signOut()
        verifiedMan("13805000013") // the other phone: its call goes online, then that phone is left
        val toStart = open<DatingToStartAct>(datingWith(other, me))
        val theirs = start<VideoChatActivity>(toStart) { toStart.findViewById<View>(R.id.dating_to_start).performClick() }
        goOnline(theirs, me)
        // Each poll advances the clock 2 seconds so the call's beats reach the backend, after
        // which the status is 400.
        waitUntil { idle(2_000); server.dating().heartOf(dating.id, other) == "online" }
        assertEquals(400, status(me, other))
        open<DatingToStartAct>(datingWith(other, me)) // a dating ready for its call opens as one to start
        signOut()
        // That screen is destroyed now and taken out of screens, so closeScreens does not destroy
        // it a second time.
        screens.removeAt(screens.indexOfFirst { it.get() === theirs }).destroy()

        // Now the confirming user's phone: the reminder leads to its own video screen, and with
        // both sides online the status moves on to 500.
        verifiedMan("13805000014")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1_000, 0) }
        val remind = start<DatingRemindAct>(host()) { DatingRemindAct.start(app, other, dating.id, dating.dating!!.datingStart!!.time) }
        val video = start<VideoChatActivity>(remind) { remind.findViewById<View>(R.id.to_dating).performClick() }
        goOnline(video, other)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.video_time_container).visibility)
        waitUntil { idle(2_000); status(me, other) == 500 }

        video.findViewById<View>(R.id.dating_video_exit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Hanging up through the dialog's negative button finishes the screen and leaves status
        // 600, after which the dating opens as a success.
        waitUntil { video.isFinishing }
        assertEquals(600, status(me, other))
        open<DatingSuccessAct>(datingWith(me, other))
    }

    @Test
    fun matchmakerVoiceCall_fromItsChat_answeredAndHungUp() {
        val me = Backend.login("13805000015")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = screen(MessagesAct.createIntent(app, -1001L, MessagesAct.MessageFrom.FROM_CONVERSATION))
        val call = start<VoiceCallAct>(chat) { chat.findViewById<View>(R.id.callMatchmaker).performClick() }
        val callingTip = call.findViewById<View>(R.id.calling_tip_layout)
        // Before the backend answers, the calling tip stays hidden through 1.5 seconds of looper
        // time.
        idle(1_500)
        assertFalse(callingTip.visibility == View.VISIBLE)

        // The backend answers the latest call this user placed, and the tip then shows.
        server.dating().answerCall(server.dating().lastCallOf(me))
        idle(1_000)
        waitUntil { callingTip.visibility == View.VISIBLE }
        call.findViewById<View>(R.id.hang_up).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.to_exit).performClick()
        // Confirming the exit dialog finishes the call screen at once, without polling.
        assertTrue(call.isFinishing)
    }

    @Test
    fun partyTab_ofItsGroup_enrollsAndEntersTheRoom() {
        val (me, main, action) = partyTab { verifiedMan("13805000025") }
        // Enrolling changes the button's text to 进入聊天室 and the backend records the enrolment; a
        // second click opens the group chat.
        action()!!.performClick()
        waitUntil { action()!!.text == "进入聊天室" }
        assertTrue(server.dating().isEnrolled(me))
        start<MaskGroupChatAct>(main) { action()!!.performClick() }
        assertTrue(server.dating().inRoom(me))
        // Voice-connect info arrives after entering; signing out then makes the backend drop the
        // user from the room.
        waitUntil { idle(1_000); MaskedPartyRepo.getConnectVoiceInfo() != null }
        signOut()
        waitUntil { !server.dating().inRoom(me) }
    }

    @Test
    fun partyTab_aUserWhoseReviewIsPending_isToldSo_andAfterThatLogout_aUserWhoNeverAppliedIsSentToTheIdCardPage() {
        // A pending review yields the 认证审核中 toast and no enrolment.
        val (me, _, action) = partyTab { pendingReview("13805000029") }
        action()!!.performClick()
        assertEquals("认证审核中", ShadowToast.getTextOfLatestToast())
        assertFalse(server.dating().isEnrolled(me))

        signOut()
        // A second user with a profile who never applied; the button leads to the ID-card
        // verification screen.
        val (_, main, next) = partyTab { Backend.loginWithProfile("13805000028", User(info = Info(name = "Tao", gender = "male", age = 28))); Backend.login("13805000028") }
        start<AloneIdCardVerityAct>(main) { next()!!.performClick() }
    }

    @Test
    fun partyRoom_showsItsMessages_sendsAText_refusesAnEmptyOne_showsWhatOthersSend() {
        // The other user signs in first, joins the room and sends "hi", so the room already has a
        // message when the verified user opens it.
        val other = Backend.loginWithProfile("13805000022", User(info = Info(name = "Lan", gender = "female", age = 26)))
        val room = enterRoom()
        MaskedPartyApi.api.sendMessage(Message(msgType = "text", text = Text("hi"), roomId = room.roomId)).await()
        signOut()
        verifiedMan("13805000021")
        val chat = start<MaskGroupChatAct>(host()) { MaskGroupChatAct.launch(it, enterRoom(), DatingBackend.PARTY_ID) }
        val list = chat.findViewById<RecyclerView>(R.id.messageList)
        val shown = { list.adapter!!.itemCount }
        // The list is complete when its item count matches the backend's room messages.
        waitUntil { shown() == server.dating().roomMessages().size }

        val send = chat.messageBar.findViewById<View>(R.id.barSend)
        // Whitespace-only text is refused with a toast; "hello" then reaches the backend as the
        // last room message.
        chat.messageBar.getBarCenterText().setText("   ")
        send.performClick()
        assertEquals("不允许发送空白内容", ShadowToast.getTextOfLatestToast())
        chat.messageBar.getBarCenterText().setText("hello")
        send.performClick()
        waitUntil { shown() == server.dating().roomMessages().size && server.dating().roomMessages().last().text.value == "hello" }

        // A message the backend sends from other must appear as a TextView in the list.
        server.dating().sendText(other, "hey")
        waitUntil { shown() == server.dating().roomMessages().size && views(list).any { it is TextView && it.text == "hey" } }
    }

    @Test
    fun partyRoom_userList_inviteToTheMaskedCall_itsConnectPacketReachesTheOtherSide() {
        val other = Backend.loginWithProfile("13805000026", User(info = Info(name = "Yue", gender = "female", age = 25)))
        // The other user enters the room so that the invite dialog lists that user.
        enterRoom()
        val theirs = CopyOnWriteArrayList<RoomMessage.RootPacket>()
        // A second LongLink session for the other user, with a token issued by the backend's
        // long-link server, collects every RootPacket pushed to it.
        val otherLink = LongLink.createSession(ConnectOptions.ConnectOptionsBuilder().withSession(SessionConfig.SessionConfigBuilder()
            .withDispatcherUrl(EnvironmentConfig.getCustomDispatcherUrl("/v2/metadata/ttx-core")).withService("ttx-core").withUserId("$other")
            .withAuthToken(server.longLink().server().issueToken("$other")).build()).build())
        otherLink.setPushListener { _, data -> if (data.`is`(RoomMessage.RootPacket::class.java)) theirs.add(data.unpack(RoomMessage.RootPacket::class.java)) }
        otherLink.start()

        signOut()
        verifiedMan("13805000027")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = start<MaskGroupChatAct>(host()) { MaskGroupChatAct.launch(it, enterRoom(), DatingBackend.PARTY_ID) }
        waitUntil { idle(1_000); MaskedPartyRepo.getConnectVoiceInfo() != null }
        chat.findViewById<View>(R.id.roomInvite).performClick()
        val users = ShadowDialog.getLatestDialog()
        waitUntil { views(users.window!!.decorView).any { it is TextView && it.text == "Yue" } }
        val call = start<MaskedPartyVideoChatAct>(chat) {
            var row = views(users.window!!.decorView).first { it is TextView && it.text == "Yue" }
            // Climbs from the name's TextView to the row that is the RecyclerView's direct child,
            // the view that takes the click.
            while (row.parent !is RecyclerView) row = row.parent as View
            row.performClick()
            val go = { ShadowDialog.getLatestDialog().findViewById<View>(R.id.masted_party_user_dialog_go) }
            waitUntil { go()?.visibility == View.VISIBLE }
            val card = ShadowDialog.getLatestDialog().window!!.decorView // Yue has no work, education or hometown: no placeholder lines
            assertFalse(card.findViewById<View>(R.id.masted_party_user_dialog_base_info_work).isShown)
            assertFalse(views(card).any { it is TextView && it.isShown && it.text.startsWith("Masted party") })
            go()!!.performClick()
        }
        // The invite must reach the other session as a connect-voice packet addressed to that
        // user.
        waitUntil { theirs.any { it.packetType == RoomMessage.PacketTypeEnum.PACKET_TYPE_CONNECT_VOICE && it.receiverId == other } }
        otherLink.release()
        idle(100) // laid out as a call screen: the message list over the videos, the message bar under it
        val bar = call.findViewById<View>(R.id.barCenterText).also { assertTrue(it.isShown) }
        // The message list must have height, and the message bar's bottom edge, its window y plus
        // its height, must lie within the decor view.
        assertTrue(call.findViewById<View>(R.id.messageList).height > 0 && IntArray(2).also { bar.getLocationInWindow(it) }[1] + bar.height <= call.window.decorView.height)
        call.findViewById<View>(R.id.iv_finish).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the finish dialog ends the call screen; isActive is polled until it turns
        // false.
        waitUntil { !MaskedPartyVideoChatAct.isActive() }
    }

    /** The signed-in user logs out, as the settings screen does, before another account signs in. */
    private fun signOut() {
        // idle(0) runs whatever logout posted to the main looper before the next sign-in.
        AccountRepository.logout()
        idle(0)
    }

    private fun signIn(phone: String): Long {
        signOut()
        return Backend.login(phone)
    }

    /**
     * Logs in with a profile that has an avatar and identityVerified set, then logs in again to
     * get the id.
     */
    private fun verifiedMan(phone: String): Long {
        val avatar = UserMedia(mediaType = "image/jpeg", image = Image(url = "http://cloud.backend.test/a.jpg"))
        Backend.loginWithProfile(phone, User(info = Info(name = "Tao", gender = "male", age = 28, avatar = avatar), verifications = Verifications(identityVerified = true)))
        return Backend.login(phone)
    }

    /** Gets ready in the video call, and the other side joins it, so that the call goes online. */
    private fun goOnline(video: VideoChatActivity, peer: Long) {
        // Lets the screen lay out, taps prepare, has the peer join the engine, then advances 3.5
        // seconds so the call can react.
        idle(100)
        video.findViewById<View>(R.id.dating_to_prepare_container).performClick()
        RtcEngine.peerJoins(peer.toInt())
        idle(3_500)
    }

    /**
     * Reads the status field of the dating the backend holds for this pair.
     */
    private fun status(me: Long, other: Long) = server.dating().datingOf(me, other).getAsJsonObject("dating")["status"].asInt

    /** A user with a profile who sent an ID card and a photo for manual review, through the app's identity calls; signed in again. */
    private fun pendingReview(phone: String): Long {
        Backend.loginWithProfile(phone, User(info = Info(name = "林墨", gender = "male", age = 31)))
        // The review is sent between the profile login and the final login, which returns the id.
        Backend.sendForReview("林墨", "440304199501017893")
        return Backend.login(phone)
    }

    /** MainAct's party tab (masked-party group 2) for the user [signIn] signs in, once it offers 立即报名; its action button. */
    private fun partyTab(signIn: () -> Long): Triple<Long, MainAct, () -> TextView?> {
        // The experiment is defined before signIn runs, and the test waits for the flag to read
        // group 2 before building MainAct.
        server.abGroups().defineExperiment(ExperimentFlags.EXP_MASKED_PARTY, listOf(mapOf(ExperimentFlags.KEY_GROUP to "2")))
        val me = signIn()
        waitUntil { ExperimentFlags.isMaskedParty2() }
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).also { screens += it }.setup().get()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        // The party tab is the second of two pages; the action lambda looks the button up again on
        // each call and may return null before the tab is laid out.
        waitUntil { pager.adapter?.count == 2 }
        pager.currentItem = 1
        val action = { main.findViewById<TextView>(R.id.masted_party_enter_act_action) }
        waitUntil { action()?.text == "立即报名" }
        return Triple(me, main, action)
    }

    private fun enterRoom(): RoomBaseInfoResp {
        // Enrols the signed-in user first, then fetches the room of DatingBackend.PARTY_ID.
        MaskedPartyRepo.enrollParty().await()
        return MaskedPartyRepo.fetchRoomInfo(DatingBackend.PARTY_ID).await()
    }

    // ---- helpers ----

    /** Two users who like each other; the first is signed in. */
    private fun pair(phone: String, otherPhone: String): Pair<Long, Long> {
        // The other account logs in first; signIn then signs out and leaves the first phone's
        // account signed in before the match.
        val other = Backend.login(otherPhone)
        val me = signIn(phone)
        server.dating().match(me, other)
        return me to other
    }

    /** A dating the first user proposed and the second confirmed, starting in [hours] and 2 minutes; the second is signed in. */
    private fun confirmed(phone: String, otherPhone: String, hours: Int): Pair<Long, Long> {
        val (proposer, me) = pair(phone, otherPhone)
        // Start is now plus the hours plus 2 minutes, and the end is 15 minutes later: with hours
        // 26 at 10:00:00, the range runs from 12:02 to 12:17 the next day.
        val range = TimeRange(Date(System.currentTimeMillis() + hours * 3_600_000L + 120_000), null)
        range.end = Date(range.start!!.time + 900_000)
        // The proposer, signed in by pair, proposes to the other account, which then signs in and
        // confirms that range; the returned pair lists the confirmer first.
        repo.createDating(me, mutableListOf(range)).await()
        signIn(otherPhone)
        repo.confirmDating(datingWith(me, proposer).id, range).await()
        return me to proposer
    }

    private fun ranges(vararg hours: Int) = hours.map {
        // Now is cut to the whole minute before the hours are added, and each range lasts 15
        // minutes; at 10:07:42 with 26 hours, a range runs from 12:07 to 12:22 the next day.
        val start = System.currentTimeMillis() / 60_000 * 60_000 + it * 3_600_000L
        TimeRange(Date(start), Date(start + 900_000))
    }.toMutableList()

    /**
     * The first dating the repository returns for other, awaited.
     */
    private fun datingWith(me: Long, other: Long): Dating = repo.getDatingsByUser(other).await().first()

    /**
     * A blank activity to start screens from; like every screen built here, it is recorded for
     * closeScreens.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).also { screens += it }.setup().get()

    private fun screen(intent: Intent): MessagesAct =
        Robolectric.buildActivity(MessagesAct::class.java, intent).also { screens += it }.setup().get()

    /** Opens the dating's screen as the app routes it, and sets up the screen started. */
    private inline fun <reified T : Activity> open(dating: Dating): T = start(host()) { DatingHelper.open(it, dating) }

    /** Runs [action] and sets up the activity of class T that it started. */
    private inline fun <reified T : Activity> start(from: Activity, action: (Activity) -> Unit): T {
        action(from)
        var intent = shadowOf(app).nextStartedActivity
        // Pulls started intents until one targets T, discarding the others; when none is pending
        // yet, it fetches again and returns false so waitUntil keeps polling.
        waitUntil {
            while (intent != null && intent.component?.className != T::class.java.name) intent = shadowOf(app).nextStartedActivity
            intent != null || run { intent = shadowOf(app).nextStartedActivity; false }
        }
        return Robolectric.buildActivity(T::class.java, intent).also { screens += it }.setup().get()
    }

    /**
     * Every activity controller built here, in order, so closeScreens can destroy them newest
     * first.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** Screens close as on a phone, so that a call's engine and flags don't outlive the test. */
    @After
    fun closeScreens() = screens.reversed().forEach { it.destroy() }

    /** Turns the picker's day wheel [days] on, as a finger would. */
    private fun later(dialog: Dialog, days: Int) {
        // The day wheel is the NumberPicker whose range runs from 1 up to somewhere in 28..31; its
        // change listener is called with the current value and that value plus days, as a scroll
        // would report.
        val day = views(dialog.window!!.decorView).filterIsInstance<NumberPicker>().first { it.minValue == 1 && it.maxValue in 28..31 }
        shadowOf(day).onValueChangeListener.onValueChange(day, day.value, day.value + days)
    }

    /**
     * Clicks the first view in the dialog that is a TextView with exactly this text.
     */
    private fun click(dialog: Dialog, text: String) =
        views(dialog.window!!.decorView).first { it is TextView && it.text == text }.performClick()

    /**
     * A depth-first list of the view and all its descendants, with the view itself first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Advances the main looper's clock by millis, running every task that falls due within that
     * time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
