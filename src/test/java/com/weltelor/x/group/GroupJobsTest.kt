/*
 * Runs the group features as a user would, under Robolectric, against the test Backend and its
 * GroupBackend. Each test calls signIn to create a signed-in verified user, a second user and a
 * group. It then seeds posts, tags, comments or topics and drives MainAct's group tab or a screen
 * built from its own intent. next takes the activity that was started next, and waitShows, shows
 * and texts read the visible TextViews of a screen. find and clickUp locate a view and tap it the
 * way a finger reaches its clickable parent.
 */
package com.weltelor.x.group

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.weltelor.app.R
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.group.detail.PostDetailViewModel
import com.garvolia.common.android.animation.MaterialDialog
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.group.detail.comment.CommentParentAdapter
import com.weltelor.x.group.detail.comment.ReplyListBinder
import com.weltelor.x.group.post.create.CreatePostAct
import com.weltelor.x.group.post.group.postlist.GroupPostFragment
import com.weltelor.x.input.multiline.MultiLineInputAct
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.input.InputExtras
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import stubs.backend.GroupBackend
import java.io.File
import java.time.Duration

/** The group jobs as a user runs them: from MainAct's group tab, or where the app opens each screen. */
@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set only by signIn, so a test must sign in before it seeds groups.
     */
    private lateinit var groups: GroupBackend
    /**
     * User and group ids stay 0 until signIn assigns them.
     */
    private var me = 0L
    private var other = 0L
    private var group = 0L

    /** A verified user signed in, another user, and one group with a post of the other user. */
    private fun signIn(phone: String) {
        val server = Backend.connect()
        groups = server.groups()
        me = Backend.loginWithProfile(phone, User(info = Info(name = "Tao", gender = "male", age = 30),
            verifications = Verifications(identityVerified = true)))
        // Waits until the user's profile is fetched again from the backend, so screens opened
        // afterwards read the verified profile.
        UserRepository.refreshUser(me).await()
        other = server.addUser("Qing", "female", 28, null)
        // Each phone gives its own group name: 13807000002 names the group 读书会02.
        group = groups.addGroup(name(phone), "一起读书", null)
    }

    /** The group's name in one test (the stand-in's state lasts through the class's tests). */
    private fun name(phone: String) = "读书会" + phone.takeLast(2)

    private fun groupTab(): MainAct {
        // Builds MainAct through setup, so it is created, started and resumed before the tab
        // switch.
        val main = Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.main_tabs).selectedItemId = MainTab.GROUP.resourceId
        // Runs the main-thread work queued by the tab switch, so the group fragment is in place
        // when the method returns.
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun <T : Activity> next(type: Class<T>): T {
        var intent = shadowOf(app).nextStartedActivity
        // Drops started intents of other classes until one for the wanted class comes up; the
        // dropped ones are no longer available to later calls.
        while (intent != null && intent.component?.className != type.name) intent = shadowOf(app).nextStartedActivity
        // Fails if the queue ran out without an intent for the wanted class.
        assertNotNull(intent)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun groupTab_showsTheGroupsStripAndTheFeed_andTheRuleDialogOnce() {
        signIn("13807000001")
        groups.addPost(other, group, 0, "今日书单", "三体")
        groups.addPost(other, group, 0, null, "无题")
        val main = groupTab()
        // Scrolls the groups strip until the group's name shows.
        waitShows(main, name("13807000001"), listId = R.id.groupList)
        waitShows(main, "今日书单", "无题", listId = R.id.list)
        assertFalse(shows(main, "null")) // a post with no title shows its text alone
        // The rule dialog shows on the tab's first visit; "don't show again" is kept on close.
        val rule = ShadowDialog.getLatestDialog()
        assertTrue(rule.isShowing)
        rule.findViewById<View>(R.id.selectView).performClick()
        rule.findViewById<View>(R.id.closeView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(rule.isShowing)
        // Reads the same preference key with default false, so true means the close stored the
        // ticked choice.
        assertEquals(true, com.garvolia.common.android.j.prefs.BooleanPreference("not_show_group_rule_dialog", false).get())
    }

    @Test
    fun groupPage_fromTheStrip_showsItsTagTabsAndEachTagsPosts() {
        signIn("13807000002")
        val tag = groups.addTag(group, "书评")
        groups.addPost(other, group, tag, "一篇书评", "好书")
        groups.addPost(other, group, 0, "随便聊聊", "天气")
        val main = groupTab()
        waitShows(main, name("13807000002"), listId = R.id.groupList)
        // The name's TextView need not be clickable itself, so the match asks for a clickable
        // ancestor and clickUp taps that ancestor.
        find(main.window.decorView) { it is TextView && it.text == name("13807000002") && it.isClickableUp() }!!.clickUp()
        val page = next(com.weltelor.x.group.post.group.GroupAct::class.java)
        waitShows(page, "书评", "随便聊聊", "一篇书评")
        // Page 1 of the pager is taken to be the tag "书评".
        page.findViewById<ViewPager>(R.id.squareThemeAttentionPager).currentItem = 1
        // The last GroupPostFragment the manager holds is taken as the fragment for the page just
        // selected.
        val tagPage = page.supportFragmentManager.fragments.filterIsInstance<GroupPostFragment>().last().requireView()
        waitUntil { texts(tagPage).any { it.contains("一篇书评") } }
        // The untagged post, tag 0, must not show on the tag's page.
        assertFalse(texts(tagPage).any { it.contains("随便聊聊") })
    }

    @Test
    fun publish_uploadsThePictureFirst_andTheFeedShowsThePost() {
        signIn("13807000003")
        val main = groupTab()
        // A 40×30 JPEG written to the cache directory serves as the picked photo.
        val picture = File(app.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        val act = Robolectric.buildActivity(CreatePostAct::class.java, CreatePostAct.createIntent(app, group)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        act.findViewById<EditText>(R.id.createPieceThemeTitleEdt).setText("周末读什么")
        act.findViewById<EditText>(R.id.create_post_edit_item_edt).setText("推荐一本")
        act.onImagesSelected(arrayListOf(Uri.fromFile(picture)))
        // The adapter reaching 4 items is taken as the sign that the picture has joined the form.
        waitUntil { act.adapter.items.size == 4 }
        act.findViewById<View>(R.id.new_group_post_title_send).performClick()

        var post: com.google.gson.JsonObject? = null
        // Polls until the backend holds a post by this user and reads that post as this user; the
        // lambda keeps the result in post.
        waitUntil { post = groups.postsBy(me).firstOrNull()?.let { groups.postAs(me, it) }; post != null }
        assertEquals("周末读什么", post!!.get("title").asString)
        val url = post!!.getAsJsonArray("images")[0].asJsonObject.get("url").asString
        // The post's first image URL must name a file the server stored, which shows the picture
        // was uploaded.
        assertNotNull(Backend.server.file(url))
        // The MainAct built before publishing must show the new title in its feed.
        waitShows(main, "周末读什么", listId = R.id.list)
    }

    @Test
    fun postDetail_commentReplyAndLikes() {
        signIn("13807000004")
        val post = groups.addPost(other, group, 0, "有人吗", "聊聊")
        val theirs = groups.addComment(other, post, 0, "沙发")
        val act = Robolectric.buildActivity(PostDetailAct::class.java, PostDetailAct.createIntent(app, post)).setup().get()
        waitShows(act, "沙发", listId = R.id.postDetailRv)

        act.commentEditText.setText("我来了")
        act.findViewById<View>(R.id.postDetailSend).performClick()
        waitShows(act, "我来了", listId = R.id.postDetailRv)
        // Tapping the other user's comment makes the next send a reply to that comment.
        find(act.window.decorView) { it is TextView && it.text == "沙发" }!!.clickUp()
        act.commentEditText.setText("同意")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the send button ignores a second tap within its throttle
        act.findViewById<View>(R.id.postDetailSend).performClick()
        waitShows(act, "同意", listId = R.id.postDetailRv)
        val comments = groups.postAs(other, post)!!.getAsJsonArray("comments")
        val reply = comments[0].asJsonObject.getAsJsonArray("replies")[0].asJsonObject
        // The reply points at their comment and at its author.
        assertEquals(theirs, reply.get("parentId").asLong)
        assertEquals(other, reply.get("toUserId").asLong)
        val rows = act.adapter.items
        // The reply's row comes right after its parent comment's row in the adapter.
        val under = rows.indexOfFirst { it is CommentParentAdapter.Model && it.comment.id == theirs } + 1
        assertEquals("同意", (rows[under] as ReplyListBinder.Model).comment.textContent)

        act.findViewById<View>(R.id.postDetailPraiseCountIcon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The post's like adds its likers' row, so the comment's row is looked up again.
        val at = act.adapter.items.indexOfFirst { it is CommentParentAdapter.Model && it.comment.id == theirs }
        val list = act.findViewById<RecyclerView>(R.id.postDetailRv)
        // A row's view holder exists only once the row is bound, so the list scrolls to it and
        // idles first.
        list.scrollToPosition(at)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.commentParentPraise).performClick()
        // Both the post's like and the comment's like must be visible to this user.
        waitUntil {
            val seen = groups.postAs(me, post)!!
            seen.get("isThumbUped").asBoolean && seen.getAsJsonArray("comments")[0].asJsonObject.get("isThumbUped").asBoolean
        }
    }

    @Test
    fun comment_theSameTextAThirdTimeInADay_isRefusedOnThePhone() {
        signIn("13807000009")
        val post = groups.addPost(other, group, 0, "每日打卡", "")
        val act = Robolectric.buildActivity(PostDetailAct::class.java, PostDetailAct.createIntent(app, post)).setup().get()
        waitShows(act, "每日打卡")
        (1..3).forEach { n ->
            act.commentEditText.setText("顶")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Each pass waits one second before tapping, so the send throttle lets every tap
            // through.
            act.findViewById<View>(R.id.postDetailSend).performClick()
            if (n < 3) waitUntil { act.commentEditText.text.isEmpty() } // the box is cleared once the comment is sent
        }
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("评论失败") == true }
        // Only the first two comments reached the server.
        assertEquals(2, groups.postAs(me, post)!!.get("commentsNum").asInt)
    }

    @Test
    fun reportAndDelete_ownPostDeleted_anotherUsersRefusedByTheServer() {
        signIn("13807000005")
        val mine = groups.addPost(me, group, 0, "我的帖子", "")
        val theirs = groups.addPost(other, group, 0, "别人的帖子", "")
        val act = Robolectric.buildActivity(PostDetailAct::class.java, PostDetailAct.createIntent(app, theirs)).setup().get()
        waitUntil { shows(act, "别人的帖子") }
        act.onOptionsItemSelected(RoboMenuItem(R.id.post_detail_report))
        // The report opens a MaterialDialog whose EditText takes the reason.
        val input = ShadowDialog.getLatestDialog() as MaterialDialog
        (find(input.window!!.decorView) { it is EditText } as EditText).setText("广告")
        input.findPositiveButton().performClick()
        // Waits until the server records a report naming their post with the reason "广告".
        waitUntil { groups.reports().any { it.get("postId").asLong == theirs && it.get("reason").asString == "广告" } }
        // The title menu's delete item calls the view model's deletePost.
        act.getViewModel(PostDetailViewModel::class.java).deletePost()

        val own = Robolectric.buildActivity(PostDetailAct::class.java, PostDetailAct.createIntent(app, mine)).setup().get()
        waitUntil { shows(own, "我的帖子") }
        own.getViewModel(PostDetailViewModel::class.java).deletePost()
        // Deleting one's own post closes its screen.
        waitUntil { own.isFinishing }
        assertFalse(groups.postExists(mine))
        // The other user's post survives the deletion request, and its screen stays open.
        assertTrue(groups.postExists(theirs))
        assertFalse(act.isFinishing)
    }

    @Test
    fun myPostsAndAnotherUsersPosts_page2Included() {
        signIn("13807000006")
        groups.addPost(me, group, 0, "我写的", "")
        (1..25).forEach { groups.addPost(other, group, 0, "帖子$it", "") }
        val main = groupTab()
        // Passing a user id opens that user's posts; with no id, as further down, MyPostAct opens
        // the signed-in user's own posts.
        MyPostAct.start(main, other)
        val theirs = next(MyPostAct::class.java)
        val list = theirs.findViewById<RecyclerView>(R.id.list)
        waitUntil { shows(theirs, "帖子25") }
        // Every pass scrolls to the current last row, which lets further pages load until "帖子1"
        // shows.
        waitUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); shows(theirs, "帖子1") }
        assertFalse(shows(theirs, "我写的"))

        MyPostAct.start(main)
        val mine = next(MyPostAct::class.java)
        waitUntil { shows(mine, "我写的") }
    }

    @Test
    fun bell_showsAndOpensTheNotifications_afterAnotherUserComments() {
        signIn("13807000007")
        val post = groups.addPost(me, group, 0, "求推荐", "")
        groups.addComment(other, post, 0, "看三体")
        // Sets the server's config so its users may see the notifications.
        Backend.server.setConfig(JsonParser.parseString("""{"notification": {"canSeeNotification": true}}""").asJsonObject)
        ConfigRepository.getInstance().refreshConfig() // the server's switch that shows its users the notifications
        // Waits until the refreshed config has reached ConfigRepository, so the group tab built
        // next shows the bell.
        waitUntil { !ConfigRepository.getInstance().isGroupNotifyHidden() }
        val main = groupTab()
        val bell = main.findViewById<ImageView>(R.id.notification)
        // The bell must be visible and hold a drawable of nonzero width.
        assertTrue(bell.isShown && bell.drawable != null && bell.drawable.intrinsicWidth > 0)
        bell.performClick()
        val act = next(PostNotifyAct::class.java)
        waitUntil { shows(act, "看三体") }
    }

    @Test
    fun topicPage_showsTheTopicsPosts() {
        signIn("13807000008")
        // Creates a topic in the group; only the post added with addTopicPost belongs to it.
        val topic = groups.addActivity(group, "读书打卡", "每天一本")
        groups.addPost(other, group, 0, "不在话题", "")
        groups.addTopicPost(other, topic, "第一天")
        val main = groupTab()
        waitShows(main, "读书打卡")
        find(main.window.decorView) { it is TextView && it.text == "读书打卡" }!!.clickUp()
        val act = next(GroupActivityAct::class.java)
        waitShows(act, "读书打卡", "第一天")
        // A plain group post must not appear on the topic's page.
        assertFalse(shows(act, "不在话题"))
    }

    @Test
    fun textInputs_keepTheirLengthRules() {
        val one = Robolectric.buildActivity(SingleLineInputAct::class.java,
            SingleLineInputAct.createNicknameIntent(app, 0, "Tao")).setup().get()
        val field = one.findViewById<EditText>(R.id.simpleInputEdt)
        field.setText("一二三四五六七八九十")
        // The nickname field keeps 8 of the 10 characters typed, and its counter reads "8/8".
        assertEquals(8, field.text.length)
        assertEquals("8/8", one.findViewById<TextView>(R.id.simpleInputIndicator).text.toString())

        val many = Robolectric.buildActivity(MultiLineInputAct::class.java,
            MultiLineInputAct.createIntentFromArgs(app, 1, "")).setup()
        val intro = many.get().findViewById<EditText>(R.id.introduceInputEdt)
        intro.setText("太短")
        many.get().onOptionsItemSelected(RoboMenuItem(R.id.id_menu_done))
        shadowOf(Looper.getMainLooper()).idle()
        // The two-character introduction is refused, so the screen stays open.
        assertFalse(many.get().isFinishing)
        intro.setText("我".repeat(30) + "  ")
        many.get().onOptionsItemSelected(RoboMenuItem(R.id.id_menu_done))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Activity.RESULT_OK, shadowOf(many.get()).resultCode)
        // Thirty characters plus two trailing spaces are accepted, and the result comes back
        // without the spaces.
        assertEquals("我".repeat(30), shadowOf(many.get()).resultIntent.getStringExtra(InputExtras.EXTRA_CONTENT))
    }

    /** Waits until the screen shows each text, scrolling its list [listId] (the feed, the groups strip) row by row as a user would. */
    private fun waitShows(act: Activity, vararg wanted: String, listId: Int = 0) {
        var row = 0
        try {
            waitUntil {
                // Each pass scrolls one row further and wraps around: with 3 items the positions
                // go 0, 1, 2, 0 and so on. maxOf keeps an empty list from a modulo by zero.
                if (listId != 0) act.findViewById<RecyclerView>(listId)?.let { it.scrollToPosition(row++ % maxOf(1, it.adapter!!.itemCount)) }
                wanted.all { shows(act, it) }
            }
        } catch (e: AssertionError) {
            // When waitUntil gives up, the error lists what was wanted next to every text the
            // screen showed.
            throw AssertionError("${wanted.toList()} not in ${texts(act.window.decorView)}")
        }
    }

    /**
     * Matches substrings, so a wanted text inside a longer text counts as shown.
     */
    private fun shows(act: Activity, text: String) = texts(act.window.decorView).any { it.contains(text) }

    private fun texts(view: View): List<String> = when {
        // A hidden view and its whole subtree add nothing.
        !view.isShown -> emptyList()
        view is EditText -> emptyList() // what the user typed is not what the screen shows
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first: a view is tested before its children, and children in index order; the first
     * match is returned.
     */
    private fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), test)?.let { return it } }
        return null
    }

    /**
     * True when the view or any of its ancestors is clickable.
     */
    private fun View.isClickableUp(): Boolean = isClickable || (parent as? View)?.isClickableUp() == true

    /** Clicks the view or the nearest clickable parent, as a tap on it would. */
    private fun View.clickUp() {
        // Climbs to the nearest clickable ancestor and clicks it, then runs the main-thread work
        // the click queued.
        if (isClickable) performClick() else (parent as View).clickUp()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
