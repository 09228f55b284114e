/*
 * Robolectric tests that drive shared parts of the app from start to finish against the in-process
 * Backend. They cover a profile photo edit that must reach the server's stored files, a paged
 * adapter's item count, the verification check a suggestion screen reads after login, the
 * cropper's done action, the media picker with and without storage permission, A/B group lookup,
 * and a long-link room message delivered to a second session. Most tests follow one order: connect
 * the backend, log a user in through returningUser, build an activity with Robolectric, then poll
 * with waitUntil until an asynchronous result appears. The recursive views and fragments helpers
 * flatten the view and fragment trees, so a test can find a widget by its text or a fragment by
 * its type. OnePhotoStore is shared by the two picker tests through its companion path, which each
 * test sets before it registers the provider.
 */
package com.weltelor.x.joints

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import androidx.recyclerview.widget.DiffUtil
import com.steelkiwi.cropiwa.CropIwaView
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.longlink.api.LongLink
import com.weltelor.longlink.api.LongLinkCore.ConnectionState
import com.weltelor.longlink.api.options.ConnectOptions
import com.weltelor.longlink.api.options.SessionConfig
import com.weltelor.mediapicker.picker.MediaPickerAct
import com.weltelor.mediapicker.picker.PickerResult
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.group.data.FooterPagedAdapter
import com.weltelor.x.longlink.LongLinkHelper
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.recommends.recommend.SuggestFragment
import com.weltelor.x.mediapicker.crop.CropperAct
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.permission.PermissionFragment
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/** The shared joints as a user reaches them: the call order, the signed-in user, the action bar, A/B and the long link. */
@RunWith(RobolectricTestRunner::class)
class JointsTest {
    /**
     * The Robolectric application, used as the context for intents, the cache directory and string
     * lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** A returning user with a profile logs in, as the login screens do it. */
    private fun returningUser(phone: String, verified: Boolean = false): Long {
        // The profile is stored first, and the second call then performs the login itself; the id
        // that login returns is the one tests pass to server.user and similar lookups.
        Backend.loginWithProfile(phone, User(info = Info(name = "Ming", gender = "male", age = 31),
            verifications = Verifications(identityVerified = verified)))
        return Backend.login(phone)
    }

    /**
     * Walks the tree depth-first and puts each parent before its children, so `first` in click
     * picks the outermost matching view in layout order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Compares trimmed text, so padding spaces in a label still match. If no TextView matches,
     * first throws NoSuchElementException and the test fails at that point.
     */
    private fun click(act: Activity, text: String) = views(act.window.decorView).first { it is TextView && it.text.trim() == text }.performClick()

    /**
     * Includes every level of child fragment managers, so a fragment nested inside a tab's host
     * fragment is still found.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun myProfile_newLifePhoto_isUploadedAndSaved() {
        // Connects the in-process server before login, so the login and the upload below go to it.
        val server = Backend.connect()
        val me = returningUser("13801000001")
        // Writes a real 8×8 PNG into the cache directory, so the upload has an actual file to read
        // from the file URI.
        val photo = File(app.cacheDir, "life.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Robolectric's setup() runs the activity through create, start and resume. The wait that
        // follows holds until the profile has loaded and shows the user's name.
        val act = Robolectric.buildActivity(MyProfileAct::class.java, MyProfileAct.createIntent(app)).setup().get()
        waitUntil { views(act.window.decorView).any { it is TextView && it.text.contains("Ming") } }

        // The click goes to the label's parent, not to the label, which suggests the parent row
        // holds the click listener.
        views(act.window.decorView).first { it is TextView && it.text == "我的生活" }.let { (it.parent as View).performClick() }
        // Takes the intent MyProfileAct started for a result, so its request code can be reused
        // when the result is delivered back below.
        val lifeEditor = shadowOf(act).nextStartedActivityForResult
        val medias = arrayListOf(UserMedia(mediaType = "image/png", image = Image(8, Uri.fromFile(photo).toString(), 8)))
        // The result is sent under the USER_MEDIAS extra, as if the editor screen had returned the
        // new photo.
        shadowOf(act).receiveResult(lifeEditor.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("USER_MEDIAS", medias))
        // Robolectric's clickMenuItem takes a menu item id, not a position in the menu.
        shadowOf(act).clickMenuItem(1)

        // The server is only read once the activity is finishing, so the upload and the save have
        // been triggered by then.
        waitUntil { act.isFinishing }
        // Reads the image URL of the first stored media item. The test fails with an exception if
        // the user or any step of that JSON path is missing.
        val saved = server.user(me)!!.getAsJsonArray("medias")[0].asJsonObject.getAsJsonObject("image").get("url").asString
        // The URL is the assertion message, so a failure shows which URL had no file on the
        // server.
        assertTrue(saved, server.file(saved) != null)
    }

    @Test
    fun pagedList_firstPageWithRows_showsThem() {
        val rows = object : PositionalDataSource<String>() {
            // onResult(data, position 0, totalCount 2) states that the whole list has two rows, so
            // loadRange is never needed to finish it.
            override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<String>) = callback.onResult(listOf("a", "b"), 0, 2)
            override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<String>) = callback.onResult(emptyList())
        }
        val same = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(old: String, new: String) = old == new
            override fun areContentsTheSame(old: String, new: String) = old == new
        }
        // The adapter is given a plain View and the equality-based item callback.
        val adapter = FooterPagedAdapter(View(app), same)
        // A direct executor runs loading and notification on the calling thread, so the list is
        // filled before build() returns and itemCount can be asserted at once.
        val direct = Executor { it.run() }
        adapter.submitList(PagedList.Builder(rows, 10).setNotifyExecutor(direct).setFetchExecutor(direct).build())
        // Expects one item more than the two loaded rows.
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun verifiedUser_afterLogin_passesTheRecommendPagesCheck() {
        // The server handle is not kept, because this test only checks state on the client.
        Backend.connect()
        returningUser("13801000002", verified = true)
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup().get()
        // SuggestFragment may be nested inside another fragment's child manager, so the recursive
        // fragments helper is needed to find it.
        waitUntil { fragments(main.supportFragmentManager).any { it is SuggestFragment } }
        val suggest = fragments(main.supportFragmentManager).filterIsInstance<SuggestFragment>().first()
        // isVerified may only become true after the profile loads asynchronously, so it is polled
        // rather than asserted once.
        waitUntil { suggest.viewModel.isVerified() }
    }

    @Test
    fun cropperAct_finishesThroughTheDoneItemOfItsActionBar() {
        // A 40×30 PNG, which is not square, in the cache directory, passed to the cropper as a
        // file URI.
        val photo = File(app.cacheDir, "crop.png").apply { outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val intent = Intent(app, CropperAct::class.java).putExtra(CropperAct.EXTRA_IMAGE_URI, Uri.fromFile(photo))
        val act = Robolectric.buildActivity(CropperAct::class.java, intent).setup().get()
        // The done item is clicked only after CropIwaView reports that its image has loaded.
        waitUntil { act.findViewById<CropIwaView>(R.id.cropView).isImageLoaded() }

        // The done item is found by its localized label text, through the same lookup click()
        // uses.
        click(act, act.getString(R.string.done))
        waitUntil { act.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        // The returned EXTRA_PATH URI is read as a file path, so this works only when the cropper
        // returns a file URI.
        val jpeg = File(shadowOf(act).resultIntent.getParcelableExtra<Uri>(CropperAct.EXTRA_PATH)!!.path!!).readBytes()
        // Every JPEG file begins with the start-of-image marker FF D8, so these two bytes show
        // that the PNG input was written out again as JPEG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2)) // the JPEG it saved
    }

    /** The phone's media store as MediaPickerAct's loader queries it: one photo. */
    class OnePhotoStore : ContentProvider() {
        /**
         * The provider has no setup of its own. It answers every query from the shared path field.
         */
        override fun onCreate() = true
        /**
         * It ignores the URI, the selection and the sort order, and always returns the same single
         * row. MatrixCursor.addRow throws if the row's length differs from the column count, so
         * the loader's projection must ask for exactly these seven columns in this order.
         */
        override fun query(uri: Uri, columns: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(columns).apply { addRow(arrayOf<Any>(1L, path, "pick.png", 1, "image/png", 8, 8)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Kept static so each test can set the path before Robolectric creates the provider
         * instance.
         */
        companion object { var path = "" }
    }

    @Test
    fun mediaPickerAct_multiSelect_finishesWithThePickedPhotoThroughDone() {
        val photo = File(app.cacheDir, "pick.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Must be set before setupContentProvider, because the cursor reads it on each query.
        OnePhotoStore.path = photo.path
        // Registered under the "media" authority, the one MediaStore content URIs use, so the
        // picker's media queries reach this provider.
        Robolectric.setupContentProvider(OnePhotoStore::class.java, "media")
        // Both storage permissions are granted here, and the permission test below grants neither.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, MediaPickerAct::class.java).putExtra(MediaPickerAct.MEDIA_COUNT_KEY, 3).putExtra(MediaPickerAct.HAS_VIDEO_KEY, false)
        val act = Robolectric.buildActivity(MediaPickerAct::class.java, intent).setup().get()
        // The check frame only exists once the grid has bound the single photo returned by the
        // provider.
        waitUntil { act.findViewById<View>(R.id.checkFrame) != null }

        // Selects the only photo. The picker was opened with MEDIA_COUNT_KEY 3, so multiple
        // selection is in effect.
        act.findViewById<View>(R.id.checkFrame).performClick()
        act.findViewById<View>(R.id.id_menu_done).performClick()
        waitUntil { act.isFinishing }
        // The result must list exactly the one file URI, the same path the provider returned.
        assertEquals(listOf(Uri.fromFile(photo)), shadowOf(act).resultIntent.getParcelableArrayListExtra<Uri>(PickerResult.selectedImageKey))
    }

    @Test
    fun mediaPickerAct_withoutStorageGranted_asksForItAndLoadsNothing() {
        // Only the path is set here. No file is written, because the picker is expected to load
        // nothing.
        OnePhotoStore.path = File(app.cacheDir, "pick.png").path
        Robolectric.setupContentProvider(OnePhotoStore::class.java, "media")
        val intent = Intent(app, MediaPickerAct::class.java).putExtra(MediaPickerAct.MEDIA_COUNT_KEY, 3).putExtra(MediaPickerAct.HAS_VIDEO_KEY, false)
        val act = Robolectric.buildActivity(MediaPickerAct::class.java, intent).setup().get()
        // Runs everything posted to the main looper, so the permission request that the activity
        // posts during setup has been handled.
        shadowOf(Looper.getMainLooper()).idle()

        // Only the activity's own fragment manager is checked, not nested ones.
        assertTrue(act.supportFragmentManager.fragments.any { it is PermissionFragment })
        // No grid item was bound, because no storage permission was granted.
        assertNull(act.findViewById<View>(R.id.checkFrame))
    }

    @Test
    fun afterLogin_experimentFlagsReadTheGroupsTheServerAssigned() {
        val server = Backend.connect()
        // The experiment has one group only, so whichever user the server assigns must land in
        // group "2", and the flag can be awaited as true.
        server.abGroups().defineExperiment(ExperimentFlags.EXP_MASKED_PARTY, listOf(mapOf(ExperimentFlags.KEY_GROUP to "2")))
        val me = returningUser("13801000004")
        // Group fetching after login is asynchronous, so the flag is polled until it turns true.
        waitUntil { ExperimentFlags.isMaskedParty2() }
        // The server's assignment is keyed by the user id as a string.
        assertEquals("2", server.abGroups().assignmentOf(me.toString(), ExperimentFlags.EXP_MASKED_PARTY)[ExperimentFlags.KEY_GROUP])
    }

    @Test
    fun afterLogin_longLinkConnects_andARoomMessageReachesAnotherUser() {
        val server = Backend.connect()
        // A second user, created directly on the server, who receives through a session built by
        // hand.
        val other = server.addUser("Yue", "female", 26, null).toString()
        // The receiving session uses the same dispatcher path and service name as the app, with a
        // token the server issues for that user.
        val session = SessionConfig.SessionConfigBuilder().withDispatcherUrl(EnvironmentConfig.getCustomDispatcherUrl("/v2/metadata/ttx-core"))
            .withService("ttx-core").withUserId(other).withAuthToken(server.longLink().server().issueToken(other)).build()
        val otherLink = LongLink.createSession(ConnectOptions.ConnectOptionsBuilder().withSession(session).build())
        // A thread-safe list, so the push callback can add to it while waitUntil reads it on the
        // test thread.
        val received = CopyOnWriteArrayList<RoomMessage.RootPacket>()
        // Packets that are not RootPacket are ignored. Each matching packet is unpacked before it
        // is stored.
        otherLink.setPushListener { _, data -> if (data.`is`(RoomMessage.RootPacket::class.java)) received.add(data.unpack(RoomMessage.RootPacket::class.java)) }
        otherLink.start()
        // Subscribing before login records the status changes that login triggers, so the
        // CONNECTED state is not missed.
        val states = LongLinkHelper.longlinkStatusSubj.test()

        val me = returningUser("13801000005")
        // The message is only sent once the app's own link reports CONNECTED.
        waitUntil { ConnectionState.CONNECTED in states.values() }
        LongLinkHelper.sendRoomMessage(RoomMessage.RootPacket.newBuilder().setRoomId("room-7").setSenderId(me)
            .setPacketType(RoomMessage.PacketTypeEnum.PACKET_TYPE_COMMON_MSG).build())

        // Matches on both the room id and the sender, so only the packet this test sent satisfies
        // the wait.
        waitUntil { received.any { it.roomId == "room-7" && it.senderId == me } }
        // Releases the receiving session. It is reached only when the wait above succeeds.
        otherLink.release()
    }
}
