package com.weltelor.x.message

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.media.MediaMetadataRetriever
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garvolia.common.android.animation.MaterialDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.weltelor.app.R
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.message.ui.SameCityConversationAct
import com.weltelor.x.message.ui.item.ConversationItemView
import com.weltelor.x.message.ui.item.ItemAudio
import com.weltelor.x.repository.RelationshipRepository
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import stubs.backend.StandInBackend
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.time.Duration

/** The chat jobs as a user runs them from the main screen's Messages tab, two users against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessagesJobsTest {
    /**
     * The Robolectric application, used to build intents, read the activities it started and grant
     * permissions.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set by match, or directly by a test that skips the match; sent and every server check must
     * run after one of them.
     */
    private lateinit var server: StandInBackend
    /**
     * This user's id, 0 until match or a test logs in; sent and the server checks use it as the
     * sender.
     */
    private var me = 0L
    /**
     * Qing's id from server.addUser, the other party of most chats here.
     */
    private var other = 0L

    /** Qing liked this user first; this user likes her back through the app, which makes the match. */
    private fun match(phone: String, config: String = "{}") {
        server = Backend.connect()
        server.setConfig(JsonParser.parseString(config).asJsonObject)
        ConfigRepository.getInstance().refreshConfig()
        me = Backend.loginWithProfile(phone, User(info = Info(name = "Tao", gender = "male", age = 30)))
        other = server.addUser("Qing", "female", 26, null)
        // The relation from Qing is seeded on the server alone; the postRelation that follows is
        // this user's like back, which completes the match.
        server.addRelation(other, me, 1)
        RelationshipRepository.postRelation(1, User(id = other, info = Info(name = "Qing")), 1).await()
    }

    /**
     * setup runs MainAct through create, start and resume, so the Messages tab's fragment and list
     * exist on return.
     */
    private fun messagesTab(): MainAct =
        Robolectric.buildActivity(MainAct::class.java, MainAct.createIntent(app, MainTab.CONVERSATION)).setup().get()

    /**
     * Rows a RecyclerView has not yet laid out are not its children, so callers idle and scroll
     * first.
     */
    private fun rows(act: Activity) = views(act.window.decorView).filterIsInstance<ConversationItemView>()

    /** The first conversation row, scrolled to as a user would (a "who liked me" row may stand above it). */
    private fun firstRow(act: Activity): ConversationItemView {
        // Scrolling each list to its last item makes RecyclerView bind rows below a header row;
        // with no adapter, itemCount ?: 1 gives position 0.
        waitUntil {
            idle()
            views(act.window.decorView).filterIsInstance<RecyclerView>().forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
            rows(act).isNotEmpty()
        }
        return rows(act).first()
    }

    /** The activity the app started last, created as Android would from its intent. */
    private inline fun <reified T : Activity> started(): ActivityController<T> {
        // nextStartedActivity pops one intent per call, so intents for other activities are
        // dropped until one for T turns up.
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == T::class.java.name }
        // Returned already set up, so callers can drive the lifecycle further, as the read-time
        // test does with pause.
        return Robolectric.buildActivity(T::class.java, intent).setup()
    }

    /** The chat with Qing, opened from her row on the Messages tab. */
    private fun chatScreen(phone: String, config: String = "{}"): ActivityController<MessagesAct> {
        match(phone, config)
        // The row's click starts MessagesAct through an intent, which started() then turns into an
        // activity.
        firstRow(messagesTab()).performClick()
        return started()
    }

    private fun chat(phone: String, config: String = "{}") = chatScreen(phone, config).get()

    /**
     * Depth-first, each view before its descendants.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Only views shown on screen count, so texts in hidden or gone views do not match.
     */
    private fun texts(view: View) = views(view).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }

    /** Runs the main looper over a few frames, so that lists lay out their changed rows. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Read afresh from the server on each call, so a wait on its size sees new messages.
     */
    private fun sent() = server.messagesFrom(me, other)

    /** Opens the input bar's media panel and taps its item [name] (the panel is as tall as the soft keyboard was: none here). */
    private fun tapMediaItem(chat: MessagesAct, name: String) {
        // barMedia opens the panel; idle lets the panel and its grid be added before they are
        // looked up.
        chat.findViewById<View>(R.id.barMedia).performClick()
        idle()
        val grid = chat.messageBar.findViewById<RecyclerView>(R.id.mediaRecyclerView)
        // With no keyboard height the panel is empty, so the grid is measured and laid out by hand
        // at 720 by 480; otherwise childCount stays 0 and first throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 720, 480)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { row -> views(row).any { it is TextView && it.text.toString() == name } }.performClick()
        idle()
    }

    /** Waits until the activity's window shows [text], laying out its lists as frames pass. */
    private fun waitForText(act: Activity, text: String) = waitUntil {
        idle()
        views(act.window.decorView).filterIsInstance<RecyclerView>().forEach { it.scrollToPosition((it.adapter?.itemCount ?: 1) - 1) }
        // contains rather than equals, so a text inside a longer line, such as a row's preview,
        // counts.
        texts(act.window.decorView).any { it.contains(text) }
    }

    @Test
    fun mutualLike_theConversationAppearsOnTheMessagesTab_andOpensTheChat() {
        val chat = chat("13804000001")
        // The chat is keyed by Qing's user id, which shows that the tapped row was hers.
        assertEquals(other, chat.messagesVM.conversationId)
    }

    @Test
    fun chat_sendsTextEmojiAndPicture_refusesBlankText() {
        val chat = chat("13804000002")
        // Spaces only: send must refuse this with the blank-content toast and send nothing.
        chat.messageBar.barCenterText.setText("   ")
        chat.findViewById<View>(R.id.barSend).performClick()
        assertEquals("不允许发送空白内容", ShadowToast.getTextOfLatestToast())

        chat.findViewById<View>(R.id.barEmoji).performClick()
        idle()
        // Emoji keys are the clickable views tagged with a String; tapping the first puts it into
        // the text box, read on the next line.
        views(chat.emojiPanel!!).first { it.tag is String && it.hasOnClickListeners() }.performClick()
        val emoji = chat.messageBar.barCenterText.text.toString()
        chat.findViewById<View>(R.id.barSend).performClick()
        waitUntil { sent().size == 1 }
        // The box's text is trimmed before it is compared with the value the server stored.
        assertEquals(emoji.trim(), sent()[0].getAsJsonObject("text").get("value").asString)

        // Granted before tapping, so the picture item can go on to start its picker.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tapMediaItem(chat, "图片")
        // The picker is started for a result; its recorded intent is answered below as if a photo
        // had been picked.
        val picker = shadowOf(chat).nextStartedActivityForResult
        // A real 8 by 8 PNG on disk, so the upload has bytes to send.
        val png = File(app.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The picked file's Uri goes under the selected_image key as a one-element list.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("selected_image", arrayListOf(Uri.fromFile(png))))
        waitUntil { sent().size == 2 }
        assertEquals("image", sent()[1].get("msgType").asString)
        assertTrue(server.file(sent()[1].getAsJsonObject("image").get("url").asString)!!.isNotEmpty())
    }

    /** The length of an MPEG layer III stream from its frame headers, as the platform's retriever reads it; null if it is none. */
    private fun mp3Millis(b: ByteArray): Long? {
        // Sample rates by the header's version bits (3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5; reserved 1 is
        // absent, so the lookup fails), and layer III bitrates in kbps by the four bitrate bits,
        // one table for MPEG-1 and one for the others; entries 0 and 15 are 0 and end the parse.
        val rates = mapOf(3 to intArrayOf(44100, 48000, 32000), 2 to intArrayOf(22050, 24000, 16000), 0 to intArrayOf(11025, 12000, 8000))
        val kbps1 = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0)
        val kbps2 = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0)
        var i = 0
        var samples = 0L
        var rate = 0
        while (i + 4 <= b.size) {
            // Four bytes read big-endian as one frame header.
            val h = (0..3).fold(0) { acc, k -> (acc shl 8) or (b[i + k].toInt() and 0xff) }
            val version = h shr 19 and 3
            val kbps = (if (version == 3) kbps1 else kbps2)[h shr 12 and 15]
            // No 11-bit sync, layer bits other than 01 (layer III), or a free or bad bitrate: the
            // bytes are not such a stream, and junk anywhere, even after valid frames, gives null.
            if (h ushr 21 != 0x7ff || (h shr 17 and 3) != 1 || kbps == 0) return null
            rate = rates[version]?.getOrNull(h shr 10 and 3) ?: return null
            val perFrame = if (version == 3) 1152 else 576
            // Frame bytes are samples/8 × bitrate / rate plus the padding bit: MPEG-1 at 128 kbps
            // and 44100 Hz gives 144 × 128000 / 44100 = 417, or 418 padded.
            i += perFrame / 8 * kbps * 1000 / rate + (h shr 9 and 1)
            samples += perFrame
        }
        // 100 MPEG-1 frames at 44100 Hz give 115200 × 1000 / 44100 = 2612 ms; the last frame's
        // rate is used, and input under 4 bytes gives null.
        return if (samples == 0L) null else samples * 1000 / rate
    }

    @Test
    fun chat_sendsAVoiceClipRecordedAsMp3() {
        // Kept across reads so the wave stays continuous from buffer to buffer.
        var sample = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // A 440 Hz sine of amplitude 8000 at 16000 samples a second, with a sleep as long
                // as the buffer lasts in real time, so samples come at a live microphone's pace.
                for (k in 0 until size) data[offset + k] = (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000.0)).toInt().toShort()
                Thread.sleep(size * 1000L / 16000)
                return size
            }
        })
        // the platform's retriever reads the duration from the file's frames
        DataSource.setFileDescriptorTransform { fd, _ ->
            val channel = FileInputStream(fd).channel
            // The whole file behind the descriptor is read; the returned key names the data
            // source, and a duration is registered under it only when the bytes parse, so an
            // unparsable file gets none.
            val bytes = ByteBuffer.allocate(channel.size().toInt()).also { channel.read(it, 0) }.array()
            "recording-${bytes.size}".also { key ->
                mp3Millis(bytes)?.let { ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(key), MediaMetadataRetriever.METADATA_KEY_DURATION, it.toString()) }
            }
        }
        // The audio source and the descriptor transform are process-wide shadow state, cleared in
        // finally so later tests start without them.
        try {
            val chat = chat("13804000010")
            shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            // Switches the bar to voice input, which shows the hold-to-talk button.
            chat.findViewById<View>(R.id.barMicrophone).performClick()
            val talk = chat.findViewById<View>(R.id.barCenterAudio)
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            // Recording runs on real time, so 2.5 s truly pass; idle then runs the UI work posted
            // meanwhile, and idleFor moves the fake clock so main-looper timers fire.
            Thread.sleep(2500)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            val prompt = chat.findViewById<TextView>(R.id.recorderPreparedText)
            // Held on the button, the prompt offers to cancel by sliding up.
            assertEquals("上滑取消", prompt.text.toString())
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1f, -300f, 0)) // the finger slides up, off the button
            shadowOf(Looper.getMainLooper()).idle()
            // Off the button, the prompt says releasing will cancel.
            assertEquals("松开取消", prompt.text.toString())
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1f, 1f, 0)) // and back onto it
            shadowOf(Looper.getMainLooper()).idle()
            // Released back on the button, so the clip is sent, not cancelled.
            talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            waitUntil { sent().isNotEmpty() }
            val audio = sent()[0].getAsJsonObject("audio")
            assertEquals("audio", sent()[0].get("msgType").asString)
            val millis = mp3Millis(server.file(audio.get("url").asString)!!)!!
            // The upload must parse as MP3 and last over half a second; the duration sent, in
            // seconds, must match the file's own length within a millisecond.
            assertTrue(millis > 500)
            assertEquals(millis / 1000.0, audio.get("duration").asDouble, 0.001)
        } finally {
            ShadowAudioRecord.clearSource()
            DataSource.reset()
        }
    }

    @Test
    fun chat_playsAReceivedVoiceMessage_withItsPlayingAnimation() {
        match("13810500001")
        // The message is sent as text, and the object sendText returns is then rewritten in place
        // into an audio message with a url and a 3 s duration, under the server's monitor.
        synchronized(server) { // Qing's app sends a voice clip
            server.chat().sendText(other, me, "").apply { remove("text"); addProperty("msgType", "audio")
                add("audio", JsonParser.parseString("""{"url":"http://cloud.backend.test/files/voice.mp3","duration":3.0}""")) }
        }
        // Any media the player prepares reports 3000 ms and no preparation delay, so playback
        // needs no real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        firstRow(messagesTab()).performClick()
        val chat = started<MessagesAct>().get()
        var row: ItemAudio? = null
        waitUntil { idle(); row = views(chat.window.decorView).filterIsInstance<ItemAudio>().firstOrNull(); row != null }
        row!!.performClick()
        // Playing shows the stop view with its frame animation running; both are checked on each
        // poll, after idle.
        waitUntil { idle(); row!!.stop!!.isShown && (row!!.stop!!.background as AnimationDrawable).isRunning }
    }

    @Test
    fun aMessageFromTheOtherUser_arrivesThroughTheSyncWhenTheMessagesTabOpens() {
        match("13804000003")
        server.chat().sendText(other, me, "hi Tao")
        // The text is found on the Messages tab itself, in the conversation row, after the sync
        // the tab runs on open.
        waitForText(messagesTab(), "hi Tao")
    }

    /** Long-presses Qing's row (once its user and state are bound) and picks the menu item [label]. */
    private fun rowMenu(main: MainAct, label: String) {
        // The item click is kept as a closure and run once after the wait, so no failed poll
        // clicks anything.
        var pick: (() -> Unit)? = null
        waitUntil {
            idle()
            // Until the row is long-clickable the poll fails and retries; firstRow also waits for
            // the row to exist.
            val row = firstRow(main).takeIf { it.isLongClickable } ?: return@waitUntil false
            row.performLongClick()
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            val list = dialog.listView!!
            val index = (0 until list.adapter.count).firstOrNull { i -> views(list.adapter.getView(i, null, list)).any { it is TextView && it.text.toString() == label } }
            // A menu without the label is dismissed, so the next poll opens a new one after the
            // state may have changed.
            if (index == null) dialog.dismiss() else pick = { list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong()) }
            index != null
        }
        pick!!()
    }

    @Test
    fun conversationMenu_pinsAndUnpins() {
        match("13804000004")
        val main = messagesTab()
        rowMenu(main, "置顶")
        // The pinned flag is read from the local repository's copy of the conversation.
        waitUntil { MessagesRepository.getInstance().getConversation(other)?.isTopping == true }
        rowMenu(main, "取消置顶")
        waitUntil { MessagesRepository.getInstance().getConversation(other)?.isTopping == false }
    }

    @Test
    fun conversationMenu_unmatches() {
        match("13804000005")
        val main = messagesTab()
        rowMenu(main, "解除配对")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Both the server's match and the row on the tab must be gone.
        waitUntil { !server.isMatched(me, other) && rows(main).isEmpty() }
    }

    @Test
    fun chat_reportsTheReadTime_andShowsTheTip() {
        val screen = chatScreen("13804000006")
        // The match tip shows in a new chat before any message.
        waitForText(screen.get(), "你们已匹配成功，打个招呼吧")
        // Pausing the chat makes the app report its read time, which the server then holds for the
        // pair.
        screen.pause()
        waitUntil { server.chat().readTimeOf(me, other) != null }
    }

    @Test
    fun autoGreeting_setInTheChat_isSentWhenTheNextMatchIsMade() {
        val chat = chat("13804000007")
        tapMediaItem(chat, "自动打招呼")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.sayHiEdt).setText("你好呀")
        dialog.findViewById<Switch>(R.id.switchView).isChecked = true
        dialog.findViewById<View>(R.id.confirmView).performClick()
        // The toast confirms that the greeting was saved and switched on.
        waitUntil { ShadowToast.getTextOfLatestToast() == "打招呼语设置成功，每次配对后都会自动发送" }

        val next = server.addUser("Lan", "female", 25, null)
        server.addRelation(next, me, 1)
        RelationshipRepository.postRelation(1, User(id = next, info = Info(name = "Lan")), 1).await()
        // A sync is forced, so the app sees the new match without reopening the tab.
        MessagesRepository.getInstance().syncMessagesAsync()
        waitUntil { server.messagesFrom(me, next).any { it.getAsJsonObject("text").get("value").asString == "你好呀" } }
        // The greeting must also show locally as the new conversation's latest message.
        waitUntil { MessagesRepository.getInstance().getConversation(next)?.latestMessage?.text?.value == "你好呀" }
    }

    @Test
    fun unreadMessages_showOnTheMessagesTabBadge() {
        match("13804000009")
        val main = messagesTab()
        server.chat().sendText(other, me, "one")
        server.chat().sendText(other, me, "two")
        MessagesRepository.getInstance().syncMessagesAsync()
        val tabs = main.findViewById<BottomNavigationView>(R.id.main_tabs)
        // Both messages must count as unread locally first; the badge then only needs to show at
        // least two.
        waitUntil { MessagesRepository.getInstance().getConversation(other)?.unread == 2 }
        waitUntil { (tabs.getBadge(MainTab.CONVERSATION.resourceId)?.number ?: 0) >= 2 }
    }

    @Test
    fun sameCityGreetings_areListedUnderTheSameCityRow() {
        // No relation is made, so Qing's message comes from a user not matched; its conversation
        // sits under the same-city row, the first row here.
        server = Backend.connect()
        me = Backend.loginWithProfile("13804000011", User(info = Info(name = "Tao", gender = "male", age = 30)))
        other = server.addUser("Qing", "female", 26, null)
        server.chat().sendText(other, me, "你好，同城的朋友")
        firstRow(messagesTab()).performClick()
        val greetings = started<SameCityConversationAct>().get()
        // age, city and job; the last two unset
        waitForText(greetings, "26岁··")
    }
}
