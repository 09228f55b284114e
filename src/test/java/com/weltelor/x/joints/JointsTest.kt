package com.weltelor.x.joints

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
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
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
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
    private val app = RuntimeEnvironment.getApplication()

    /** A returning user with a profile logs in, as the login screens do it. */
    private fun returningUser(phone: String, verified: Boolean = false): Long {
        Backend.loginWithProfile(phone, User(info = Info(name = "Ming", gender = "male", age = 31),
            verifications = Verifications(identityVerified = verified)))
        return Backend.login(phone)
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun click(act: Activity, text: String) = views(act.window.decorView).first { it is TextView && it.text.trim() == text }.performClick()

    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    @Test
    fun myProfile_newLifePhoto_isUploadedAndSaved() {
        val server = Backend.connect()
        val me = returningUser("13801000001")
        val photo = File(app.cacheDir, "life.png").apply { outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val act = Robolectric.buildActivity(MyProfileAct::class.java, MyProfileAct.createIntent(app)).setup().get()
        waitUntil { views(act.window.decorView).any { it is TextView && it.text.contains("Ming") } }

        views(act.window.decorView).first { it is TextView && it.text == "我的生活" }.let { (it.parent as View).performClick() }
        val lifeEditor = shadowOf(act).nextStartedActivityForResult
        val medias = arrayListOf(UserMedia(mediaType = "image/png", image = Image(8, Uri.fromFile(photo).toString(), 8)))
        shadowOf(act).receiveResult(lifeEditor.intent, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("USER_MEDIAS", medias))
        shadowOf(act).clickMenuItem(1)

        waitUntil { act.isFinishing }
        val saved = server.user(me)!!.getAsJsonArray("medias")[0].asJsonObject.getAsJsonObject("image").get("url").asString
        assertTrue(saved, server.file(saved) != null)
    }

    @Test
    fun pagedList_firstPageWithRows_showsThem() {
        val rows = object : PositionalDataSource<String>() {
            override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<String>) = callback.onResult(listOf("a", "b"), 0, 2)
            override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<String>) = callback.onResult(emptyList())
        }
        val same = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(old: String, new: String) = old == new
            override fun areContentsTheSame(old: String, new: String) = old == new
        }
        val adapter = FooterPagedAdapter(View(app), same)
        val direct = Executor { it.run() }
        adapter.submitList(PagedList.Builder(rows, 10).setNotifyExecutor(direct).setFetchExecutor(direct).build())
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun verifiedUser_afterLogin_passesTheRecommendPagesCheck() {
        Backend.connect()
        returningUser("13801000002", verified = true)
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup().get()
        waitUntil { fragments(main.supportFragmentManager).any { it is SuggestFragment } }
        val suggest = fragments(main.supportFragmentManager).filterIsInstance<SuggestFragment>().first()
        waitUntil { suggest.viewModel.isVerified() }
    }
}
