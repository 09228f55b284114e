/*
 * Covers account deletion, reporting and feedback, the singles team, the web page's native bridge,
 * location and app update, the media picker and notification taps, each started the way the app
 * starts it. setUp connects to the shared test backend before each test. The backend keeps its
 * state across tests, so tearDown clears the update config and the coin product that two tests
 * leave there. Most steps finish asynchronously, so nextStarted and confirmLatestDialog poll for
 * the next activity intent or for a new dialog that is showing.
 */
package com.weltelor.x.setting

import android.Manifest
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import com.galravan.photon.push.PacketWriter
import com.galravan.photon.push.PushMessageDispatcher
import com.talvetra.protocol.Envelope
import com.talvetra.protocol.PayloadType
import com.weltelor.mediapicker.picker.PickerResult
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.group.PostNotifyAct
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.scheme.SchemeHelper
import com.weltelor.x.testing.await
import com.weltelor.x.ui.SplashAct
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.weltelor.app.R
import com.weltelor.app.web.jsbridge.JsBridge
import com.weltelor.mediapicker.picker.MediaPickerAct
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.feedback.report.detail.ReportOrSuggestAct
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.CommonHeaderProvider
import com.weltelor.x.push.PushHelper
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.setting.account.LogoutAccountAct
import com.weltelor.x.singles_group.act.SingleGroupAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.web.WebAct
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StandInBackend
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** Settings, report and feedback, the singles team, the web page, location and update, as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: StandInBackend

    @Before
    fun setUp() {
        server = Backend.connect()
    }

    @After
    fun tearDown() {
        server.setConfig(JsonObject()) // no update offered to the other tests' main screens
        server.money().removeProduct(1409) // the coin product webBridge_buyCoin put on sale, off the other tests' wallets
    }

    /**
     * Polls until the application records an activity start and returns that intent; each call
     * consumes one start.
     */
    private fun nextStarted(): Intent {
        var next: Intent? = null
        waitUntil { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * Waits for a showing dialog that is not previous and presses its positive button; passing the
     * dialog just handled keeps the wait from matching it again.
     */
    private fun confirmLatestDialog(previous: android.app.Dialog? = null) {
        waitUntil { ShadowDialog.getLatestDialog().let { it != null && it != previous && it.isShowing } }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun deleteAccountWithReason_logsOutToWelcomeAndReleasesPush() {
        val me = Backend.login("13809000001")
        PushHelper.registerAlias(me) // as the login screen does
        val act = open(LogoutAccountAct::class.java, LogoutAccountAct.createIntent(app))
        act.findViewById<View>(R.id.activity_logout_ont_use).performClick()
        // Two confirmations follow: the first dialog, then a new one that must differ from it.
        confirmLatestDialog()
        val asked = ShadowDialog.getLatestDialog()
        confirmLatestDialog(asked)

        assertEquals(WelcomeAct::class.java.name, nextStarted().component?.className)
        assertEquals(AccountRepository.NO_USER_ID, AccountRepository.getUserId())
        // The push library keeps the alias in a private static field, read here by reflection;
        // null means it was released on logout.
        val alias = Class.forName("com.galravan.photon.push.ChannelBridge").getDeclaredField("alias").apply { isAccessible = true }
        assertNull(alias.get(null))
        // The backend keeps requests from every test, so this user's request is picked out by its
        // sender.
        val deletion = server.settings().received("delete-account").single { it.get("from").asLong == me }
        // The request carries reason 4, and the user's status on the server becomes logout.
        assertEquals(4, deletion.get("reason").asInt)
        assertEquals("logout", server.user(me).get("status").asString)
    }

    @Test
    fun reportFromProfile_withReasonAndPicture_andFeedbackNeedsText() {
        val other = server.addUser("Yan", "female", 25, null)
        val me = Backend.loginWithProfile("13809000002", User(info = Info(name = "Bo", gender = "male", age = 30),
            verifications = Verifications(identityVerified = true)))
        // Refreshed so the local user carries the verified flag before the profile opens.
        UserRepository.refreshUser(me).await()
        // the profile's menu, as the chat's avatar opens the profile
        shadowOf(open(ProfileAct::class.java, ProfileAct.createIntent(app, userId = other))).clickMenuItem(R.id.profile_report)
        var guideIntent: Intent? = null
        // Other activities may start first, so starts are consumed until the report guide's intent
        // appears.
        waitUntil { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ReportGuideAct::class.java.name }?.let { guideIntent = it }; guideIntent != null }
        val guide = open(ReportGuideAct::class.java, guideIntent!!)
        guide.findViewById<View>(R.id.reportMessage).performClick()
        val form = open(ReportOrSuggestAct::class.java, nextStarted())
        val list = form.findViewById<RecyclerView>(R.id.reportDetailRV)
        // There is one row before any picture is chosen, and tapping it opens the media picker.
        waitUntil { list.adapter?.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).performClick()
        val picker = nextStarted()
        assertEquals(MediaPickerAct::class.java.name, picker.component?.className)
        // A real 40×30 JPEG in the cache, so the upload sends actual bytes.
        val photo = File(app.cacheDir, "report.jpg").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
        // Answers the picker's request as the picker would, with the photo's Uri under
        // selected_image; the list then grows to 2 rows.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("selected_image", arrayListOf(Uri.fromFile(photo))))
        waitUntil { list.adapter?.itemCount == 2 }
        form.findViewById<EditText>(R.id.reportDetailEdt).setText("发广告")
        form.findViewById<View>(R.id.reportDetailNext).performClick()
        waitUntil { server.settings().received("report").any { it.get("from").asLong == me } }
        val report = server.settings().received("report").single { it.get("from").asLong == me }
        assertEquals(other, report.get("target").asLong)
        assertEquals("发广告", report.get("reason").asString)
        assertEquals(1, report.get("type").asInt)
        // The uploaded picture must be stored on the backend under the URL the report carries.
        val url = report.getAsJsonArray("pictures")[0].asJsonObject.get("url").asString
        assertTrue(server.file(url)!!.isNotEmpty())

        // feedback: the button stays off until there is text
        val feedback = open(ReportOrSuggestAct::class.java, ReportOrSuggestAct.createIntent(app, null, false, 3))
        val send = feedback.findViewById<View>(R.id.reportDetailNext)
        assertFalse(send.isEnabled)
        feedback.findViewById<EditText>(R.id.reportDetailEdt).setText("匹配太少")
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil { server.settings().received("feedback").any { it.get("from").asLong == me } }
        assertEquals("匹配太少", server.settings().received("feedback").single { it.get("from").asLong == me }.get("content").asString)
    }

    @Test
    fun singlesTeam_listedAndEvaluated() {
        val me = Backend.login("13809000003")
        val friend = server.addUser("Qin", "female", 26, null)
        // joinSinglesTeam puts the friend in this user's team, so the list has a row for her.
        server.settings().joinSinglesTeam(friend, me)
        val act = open(SingleGroupAct::class.java, SingleGroupAct.createIntent(app))
        var row: View? = null
        waitUntil {
            // measure(0, 0) and a layout of 720×4000 run on each poll, so rows are bound even
            // without real frames; the 4000 height leaves room for every row.
            act.findViewById<RecyclerView>(R.id.single_group_act_rv).also { it.measure(0, 0); it.layout(0, 0, 720, 4000) }
            row = act.findViewById(R.id.single_group_in_rec_content)
            row != null
        }
        (row as EditText).setText("温柔体贴")
        act.findViewById<View>(R.id.single_grouo_in_item_send).performClick()
        // The evaluation is stored on the friend, keyed by the user who wrote it.
        waitUntil { server.settings().evaluationsOf(friend)[me] == "温柔体贴" }
    }

    @Test
    fun webBridge_shareAndNavigateTo() {
        val act = open(WebAct::class.java, WebAct.createIntent(app, "http://core.backend.test/page"))
        val bridge = shadowOf(act.findViewById<WebView>(R.id.webView)).getJavascriptInterface("nativeBridge") as JsBridge
        // Each message is JSON whose data array carries a second JSON document as a string, hence
        // the escaped quotes.
        bridge.postMessage("""{"action":"appMessageShare","data":["{\"title\":\"来玩\",\"link\":\"http://x.test/a\"}"]}""")
        val share = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing goes out as a chooser that wraps the real share intent, whose text holds the
        // link.
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("http://x.test/a"))

        bridge.postMessage("""{"action":"navigateTo","data":["{\"page\":\"chat\",\"params\":{\"id\":42}}"]}""")
        val chat = nextStarted()
        assertEquals(MessagesAct::class.java.name, chat.component?.className)
        // navigateTo with page chat opens MessagesAct, with the id from params as the user id.
        assertEquals(42L, chat.getLongExtra(MessagesAct.EXTRA_USER_ID, 0))
    }

    @Test
    fun mainScreen_locatesTheUser_andDownloadsTheOfferedUpdate() {
        val apk = "an update package".toByteArray()
        // The lower-case hex MD5 of the package bytes, so the offered md5 matches what the
        // download returns.
        val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
        server.setConfig(JsonObject().apply {
            add("autoUpdate", JsonObject().apply {
                addProperty("versionCode", 77); addProperty("md5", md5); addProperty("changeLog", "新版本")
                // publishFile serves the bytes and returns their URL, used as the download
                // address.
                addProperty("url", server.settings().publishFile("x.apk", apk))
            })
        })
        // The permissions and an enabled network provider are set before the main screen opens, so
        // it can ask for a location at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        Backend.loginWithProfile("13809000004", User(info = Info(name = "Hua", gender = "male", age = 30)))
        open(MainAct::class.java, MainAct.createMainIntent(app))
        // Simulated after the screen opened; the fix has to reach CommonHeaderProvider.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.2; longitude = 121.5; time = System.currentTimeMillis() })

        // The header reports "0,0" before a fix; 31.2, 121.5 must come back within 0.05 degrees.
        waitUntil { CommonHeaderProvider().geolocation != "0,0" }
        val (lat, lng) = CommonHeaderProvider().geolocation.split(",").map { it.toDouble() }
        assertEquals(31.2, lat, 0.05)
        assertEquals(121.5, lng, 0.05)

        // Waits up to 20 000 with a second of main-looper time per poll, until the update dialog
        // shows the changeLog text.
        waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<android.widget.TextView>(android.R.id.message)?.text == "新版本"
        }
    }

    @Test
    fun webBridge_buyCoin_staysBehindItsPaidGate() {
        // Kind 14, like the wallet's coin products; tearDown takes 1409 off sale afterwards.
        server.money().addProduct(14, 1409, "300金币", 300, "30", "推荐", 0)
        val me = Backend.login("13809000005")
        // The balance before the attempt; an unpaid purchase must leave it unchanged.
        val balance = server.money().balanceOf(me)
        val act = open(WebAct::class.java, WebAct.createIntent(app, "http://core.backend.test/coins"))
        val bridge = shadowOf(act.findViewById<WebView>(R.id.webView)).getJavascriptInterface("nativeBridge") as JsBridge
        bridge.postMessage("""{"action":"buyCoin","data":["{\"quantity\":300}"]}""")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirmBtn) != null }
        val coins = ShadowDialog.getLatestDialog()
        waitUntil { // buy, once the products have come (the button does nothing before)
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            coins.findViewById<View>(R.id.confirmBtn).performClick()
            // The loop ends once the click has opened another dialog, the pay-way one.
            ShadowDialog.getLatestDialog() != coins
        }
        confirmLatestDialog(coins) // the pay way: Alipay, whose cashier stays unpaid
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        assertEquals("pending", PayRepository.instance.getOrderResult(server.money().lastOrderOf(me)!!).await().status)
        assertEquals(balance, server.money().balanceOf(me))
        // The coin dialog stays open after the failed payment.
        assertTrue(coins.isShowing)
    }

    /** The phone's media store as the picker's loader queries it: the photos at [paths]. */
    class PhotoStore : ContentProvider() {
        override fun onCreate() = true
        /**
         * Rows are built by position in the order the loader asks for columns: an id from 1, the
         * path, a name p0.png, p1.png and so on, then fixed values. A projection in another order
         * would not match them.
         */
        override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(columns).apply { paths.forEachIndexed { i, p -> addRow(arrayOf<Any>(i + 1L, p, "p$i.png", 1, "image/png", 8, 8)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Static, so the test sets the paths before the provider is registered and every query
         * reads them.
         */
        companion object { var paths = listOf<String>() }
    }

    @Test
    fun feedbackPictures_pickerRefusesPastItsLimit_andDoneGivesThePicked() {
        Backend.login("13809000006")
        val form = open(ReportOrSuggestAct::class.java, ReportOrSuggestAct.createIntent(app, null, false, 3))
        val list = form.findViewById<RecyclerView>(R.id.reportDetailRV)
        waitUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val intent = nextStarted()
        // The picker's limit comes from the intent the form sent, or 1 if it is absent.
        val limit = intent.getIntExtra(MediaPickerAct.MEDIA_COUNT_KEY, 1)
        // 0..limit is inclusive, so this makes limit + 1 PNG files: a limit of 3 gives 4 photos,
        // one more than may be picked.
        PhotoStore.paths = (0..limit).map { i -> File(app.cacheDir, "f$i.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }.path }
        // Registers PhotoStore under the authority media.
        Robolectric.setupContentProvider(PhotoStore::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val picker = open(MediaPickerAct::class.java, intent)
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Re-lays out the grid on each poll until a cell exists for every photo.
        waitUntil { grid.also { it.measure(0, 0); it.layout(0, 0, 720, 4000) }.childCount == limit + 1 }

        (0..limit).forEach { grid.getChildAt(it).findViewById<View>(R.id.checkFrame).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.MEDIA_PICKER_MAX_COUNT), ShadowToast.getTextOfLatestToast())
        picker.findViewById<View>(R.id.id_menu_done).performClick()
        waitUntil { picker.isFinishing }
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra<Uri>(PickerResult.selectedImageKey)!!
        // The result holds exactly limit distinct Uris, all from the store's files.
        assertEquals(limit, picked.toSet().size)
        assertTrue(PhotoStore.paths.map { Uri.fromFile(File(it)) }.containsAll(picked))
    }

    @Test
    fun pushNotification_opensItsScreenThroughSchemeHelper() {
        val me = Backend.loginWithProfile("13809000007", User(info = Info(name = "Mei", gender = "female", age = 27),
            verifications = Verifications(identityVerified = true)))
        UserRepository.refreshUser(me).await()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The notification's action is a SplashAct intent, serialized with toUri, carrying a
        // scheme that points at the group notify host.
        val action = Intent(app, SplashAct::class.java).putExtra(SchemeHelper.SCHEME_KEY, "weltelor://${SchemeHelper.GROUP_NOTIFY_HOST}").toUri(0)
        val body = JSONObject().put("id", "n7").put("title", "社群").put("text", "有人评论了你").put("action", action).toString()
        // PacketWriter builds the envelope from key/value pairs; parsing it back gives the message
        // info that dispatchNotify takes, and the call must return true.
        val packet = PacketWriter.envelope(PayloadType.NOTIFY, "message_info", "sender", "standin", "receiver", app.packageName,
            "body", body, "msg_type", PushMessageDispatcher.TYPE_NOTIFY, "send_time", System.currentTimeMillis())
        assertTrue(PushMessageDispatcher.dispatchNotify(Envelope.parseFrom(packet).messageInfo))

        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // The PendingIntent's saved intent is what a tap would launch.
        val tapped = shadowOf(shown.contentIntent).savedIntent
        Robolectric.buildActivity(SplashAct::class.java, tapped).setup()
        // Splash hands the scheme on to MainAct, which in turn starts PostNotifyAct.
        val main = nextStarted()
        assertEquals(MainAct::class.java.name, main.component?.className)
        Robolectric.buildActivity(MainAct::class.java, main).setup()
        assertEquals(PostNotifyAct::class.java.name, nextStarted().component?.className)
    }
}
