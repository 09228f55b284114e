package com.weltelor.x.main

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.payment.repository.PayRepository
import android.os.SystemClock
import java.time.Duration
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.weltelor.like.ui.LikeAdapter
import com.weltelor.like.ui.LikeFragment
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.like.ui.MyLikeFragment
import com.weltelor.like.ui.SeeAct
import com.weltelor.like.ui.SeeCardAdapter
import com.weltelor.like.ui.SeeFragment
import com.weltelor.like.ui.SinglesSeeAct
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.filter.FilterAct
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.profile.view.adapter.HeaderViewBinder
import com.weltelor.x.profile.view.adapter.LikeMeDelegate
import com.weltelor.x.profile.view.adapter.LikeOrDislikeDelegate
import me.drakeet.multitype.MultiTypeAdapter
import com.weltelor.x.filter.FilterViewModel
import androidx.lifecycle.ViewModelProvider
import org.robolectric.fakes.RoboMenuItem
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.main.fragment.recommend.suggests.view.swipe.NewSwipeCardGroup
import com.weltelor.x.main.recommends.recommend.SuggestFragment
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.SettingRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.db.setting.Search
import com.weltelor.x.db.setting.SearchAge
import com.weltelor.x.db.setting.Setting
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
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
import stubs.backend.StandInBackend
import com.weltelor.x.wallet.repository.WalletRepository

/** The recommend cards, the filter, matches and the likes lists, from the main screen as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Set afresh before each test from Backend.connect; the users and relations it holds are
     * shared by all tests, which is why each test keeps to its own age band.
     */
    private lateinit var server: StandInBackend

    @Before
    fun setUp() {
        server = Backend.connect()
    }

    /**
     * Logs in a man whose saved filter asks for women of one age ([band]), so that only this test's
     * women (of that age) come among the cards of the one server that all tests share.
     */
    private fun login(phone: String, band: Int, verified: Boolean = true): Long {
        // loginWithProfile returns the new user's id, and the loop below treats every id from 1 up
        // to it as an earlier user.
        val me = Backend.loginWithProfile(phone, User(info = Info(name = "Tao", gender = "male", age = 30),
            verifications = Verifications(identityVerified = verified)))
        Backend.login(phone) // back with a profile: the app now observes this user
        // other tests' users who never gave an age pass any age filter: pass them by beforehand
        (1 until me).filter { server.user(it)?.get("info")?.let { i -> i.isJsonObject && i.asJsonObject.get("age")?.isJsonNull != false } == true }
            .forEach { server.addRelation(me, it, 3) }
        // The filter above picks users whose info object has no age or a JSON null one: a missing
        // key gives null, and null != false is true. Relation 3, the code a pass records in
        // likeAndPass_byButtonAndBySwipe_areRecorded, takes each of them out of this man's deck.
        // Users whose info is not an object are left alone.
        UserRepository.refreshUser(me).await()
        // SearchAge(band, band) narrows the range to one age, e.g. band 81 admits only women aged
        // 81.
        SettingRepository.uploadSetting(Setting(me, search = Search(searchAge = SearchAge(band, band)))).await()
        // Kept so that woman() defaults to this test's band.
        age = band
        return me
    }

    /**
     * Zero until login runs, so a woman added before login would be aged 0.
     */
    private var age = 0

    /**
     * Returns the new user's server id, which tests compare with card ids and relation lookups.
     */
    private fun woman(name: String, age: Int = this.age) = server.addUser(name, "female", age, null)

    /**
     * setup() takes the activity through create, start and resume, so its fragments are attached
     * when this returns.
     */
    private fun openMain(intent: Intent = MainAct.createMainIntent(app)): MainAct =
        Robolectric.buildActivity(MainAct::class.java, intent).setup().get()

    private fun suggest(main: MainAct): SuggestFragment {
        var page: SuggestFragment? = null
        // Polls until the recommend tab, found by its MainTab name as fragment tag, has a
        // SuggestFragment child whose view exists.
        waitUntil {
            page = main.supportFragmentManager.findFragmentByTag(MainTab.RECOMMEND.name)?.childFragmentManager
                ?.fragments?.filterIsInstance<SuggestFragment>()?.firstOrNull()
            page?.view != null
        }
        return page!!
    }

    /** Waits for the top card to show [userId] and returns the card. */
    private fun topCard(page: SuggestFragment, userId: Long): View {
        // Waits on the view model rather than on the view, then takes the group's top view as the
        // card showing that user.
        waitUntil { page.viewModel.currentUser?.id == userId }
        return page.requireView().findViewById<NewSwipeCardGroup>(R.id.swipeCardGroup).topView!!
    }

    /** Scrolls the card's profile down to its like/pass row, as a user does, and returns its button [id]. */
    private fun button(card: View, id: Int): View {
        val rows = card.findViewById<RecyclerView>(R.id.profileRv)
        // The like/pass row is one item of the profile list, so scrolling to its index makes the
        // RecyclerView bind it into the card's tree.
        rows.scrollToPosition((rows.adapter as MultiTypeAdapter).items.indexOfFirst { it is LikeOrDislikeDelegate.Model })
        var button: View? = null
        // Binding happens on a later layout pass, so the button is polled for rather than looked
        // up once.
        waitUntil { button = card.findViewById(id); button != null }
        return button!!
    }

    /**
     * Collects texts depth first, skipping a view whose own visibility is not VISIBLE together
     * with its whole subtree; other leaves give nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of a card's profile, scrolled through row by row as a user reads it. */
    private fun readThrough(card: View): Set<String> {
        val rows = card.findViewById<RecyclerView>(R.id.profileRv)
        // Only bound rows are children of a RecyclerView, so each position is scrolled to and
        // given 50 ms of main-looper time before the card is read. The union over all positions
        // also covers rows that never sit on screen together.
        return (0 until rows.adapter!!.itemCount).flatMap {
            rows.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            texts(card)
        }.toSet()
    }

    /** Runs the screen's frames (16 ms each), so the card in flight moves on and lands. */
    private fun frames(page: SuggestFragment) {
        val group = page.requireView().findViewById<NewSwipeCardGroup>(R.id.swipeCardGroup)
        // Sixty frames of 16 ms give the animation 960 ms of looper time. computeScroll is
        // normally driven from drawing, so calling it here advances the card's scroller each
        // frame.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            group.computeScroll()
        }
    }

    /** A finger drags the top card sideways across most of the stack and lets go. */
    private fun drag(page: SuggestFragment, direction: Int) {
        val group = page.requireView().findViewById<NewSwipeCardGroup>(R.id.swipeCardGroup)
        // The finger starts at the centre of the card group.
        val x = group.width / 2f
        val y = group.height / 2f
        val t = SystemClock.uptimeMillis()
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        // Ten moves, 20 ms apart, each shift the finger by width/16, so the release at 220 ms
        // lands 10/16 of the width from the centre. On a 1080 px group that is 675 px, to the
        // right for direction 1 and to the left for -1.
        for (i in 1..10) {
            group.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + direction * i * group.width / 16f, y, 0))
        }
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + direction * 10 * group.width / 16f, y, 0))
    }

    @Test
    fun cards_comeFromTheServer() {
        login("13803000001", 81)
        // Qing takes the band's age 81, so the saved filter lets her card through.
        val qing = woman("Qing")

        val page = suggest(openMain())

        val card = topCard(page, qing)
        // The name text may bind after she becomes current, hence the poll.
        waitUntil { texts(card).any { it.contains("Qing") } }
    }

    @Test
    fun likeAndPass_byButtonAndBySwipe_areRecorded() {
        val me = login("13803000002", 82)
        val women = (1..4).map { woman("W$it") }
        val page = suggest(openMain())

        // Each call reads whichever woman is on top, since the test does not fix the deck's order.
        // It acts on her card, lets the animation finish, and waits until the server holds a
        // relation from me to her before checking its code.
        fun swipe(relation: Int, act: (View) -> Unit) {
            val shown = page.viewModel.currentUser!!.id!!
            act(topCard(page, shown))
            frames(page)
            waitUntil { server.relationOf(me, shown) != null }
            assertEquals(relation, server.relationOf(me, shown))
        }
        waitUntil { page.viewModel.currentUser != null }
        // A button like and a right drag must both record 1; a button pass and a left drag must
        // both record 3.
        swipe(1) { button(it, R.id.suggestLike).performClick() }
        swipe(3) { button(it, R.id.suggestDislike).performClick() }
        swipe(1) { drag(page, 1) }
        swipe(3) { drag(page, -1) }
        // Every woman ends up with a relation, so none was skipped by the four swipes.
        assertEquals(women.toSet(), women.filter { server.relationOf(me, it) != null }.toSet())
        // the deck's end panel counts the likes given today
        waitUntil { page.requireView().findViewById<View>(R.id.waringEmpty).isShown }
        // The expected text carries 2, from the two likes above, and Tao, the name login gave.
        assertEquals("今天你喜欢了2人，Tao，耐心等待回应吧", page.requireView().findViewById<TextView>(R.id.likeCountContent).text.toString())
    }

    @Test
    fun likeBack_onAUserWhoLikedMe_matchesAndTheChatOpens() {
        val me = login("13803000003", 83)
        val ling = woman("Ling")
        // Relation 1 from her to me is a like she already gave, so my like makes the pair mutual.
        server.addRelation(ling, me, 1)
        val main = openMain()
        val page = suggest(main)

        button(topCard(page, ling), R.id.suggestLike).performClick()
        frames(page)

        waitUntil { server.isMatched(me, ling) }
        // The match banner lives in the parent fragment's guide_view, not in the suggest page.
        val banner = page.requireParentFragment().requireView().findViewById<ViewGroup>(R.id.guide_view)
        waitUntil { banner.visibility == View.VISIBLE && banner.childCount > 0 }
        banner.getChildAt(0).performClick()
        // nextStartedActivity pops the intent that the shadow application recorded for the
        // banner's click.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(MessagesAct::class.java.name, chat.component!!.className)
        assertEquals(ling, chat.getLongExtra(MessagesAct.EXTRA_USER_ID, 0L))
    }

    @Test
    fun unverifiedUser_pastTheSwipeLimit_isSentToVerify() {
        val me = login("13803000004", 84, verified = false)
        (1..10).forEach { server.addRelation(me, woman("Seen$it"), 3) }
        val fresh = woman("Fresh")
        val page = suggest(openMain())

        val card = topCard(page, fresh)
        val verity = page.requireView().findViewById<TextView>(R.id.verityButton)
        waitUntil { verity.text == app.getString(R.string.real_name_verity_add_num, StandInBackend.REC_BASE_LIMIT_CARDS - 20) }

        button(card, R.id.suggestLike).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After idling there is still no relation to Fresh, so the like was refused rather than
        // recorded.
        assertNull(server.relationOf(me, fresh))
        verity.performClick()
        assertEquals(AloneIdCardVerityAct::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun endOfTheDeck_showsItsPanel_andTheFeedbackDialog() {
        // No woman is added at age 85, so the deck is empty from the start.
        login("13803000005", 85)
        val page = suggest(openMain())

        val panel = page.requireView().findViewById<View>(R.id.waringEmpty)
        waitUntil { panel.isShown }
        val link = page.requireView().findViewById<TextView>(R.id.noLikeText)
        assertEquals(app.getString(R.string.container_waring_no_like_count_content),
            page.requireView().findViewById<TextView>(R.id.likeCountContent).text.toString())
        (link.text as Spannable).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)

        // single() above also asserts that the link holds exactly one clickable span; its onClick
        // opens the dialog read here.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // the question and the six reasons of the server's config
        listOf(R.id.titleText, R.id.reason1, R.id.reason2, R.id.reason3, R.id.reason4, R.id.reason5, R.id.reason6)
            .forEach { assertTrue(dialog.findViewById<TextView>(it).text.isNotBlank()) }
        // Choosing a reason and confirming is what the link's disappearance below waits on.
        dialog.findViewById<View>(R.id.reason1).performClick()
        dialog.findViewById<View>(R.id.confirm).performClick()
        waitUntil { link.visibility == View.GONE }
    }

    @Test
    fun aCard_saysSheLikedMe_onlyForAUserWhoDid() {
        val me = login("13803000011", 91)
        val ling = woman("Ling")
        server.addRelation(ling, me, 1)
        // Both women are in band 91, but only Ling has liked me, so exactly one of the two cards
        // should carry the liked-me text.
        woman("Qing")
        val page = suggest(openMain())
        waitUntil { page.viewModel.currentUser != null }
        // The two cards may come in either order, so each round reads whoever is current and
        // compares against whether that user is Ling.
        repeat(2) {
            val shown = page.viewModel.currentUser!!
            val card = topCard(page, shown.id!!)
            waitUntil { texts(card).any { it.contains(shown.info!!.name!!) } }
            // readThrough scrolls every row, since the liked-me text may sit in a row that is off
            // screen.
            assertEquals(shown.id == ling, "她喜欢了你" in readThrough(card))
            button(card, R.id.suggestDislike).performClick()
            frames(page)
            waitUntil { server.relationOf(me, shown.id!!) != null }
        }
    }

    @Test
    fun aNonVip_meetsTheFreeCardsBeforeAVipsCard() {
        // The product is bought by the VIP woman and removed again before the man logs in.
        server.money().addProduct(1, 1092, "1个月", 1, "30", null, 0)
        // She is 92, the man's band, so her card is in his deck alongside F1 and F2.
        val vip = Backend.loginWithProfile("13803000013", User(info = Info(name = "Vip", gender = "female", age = 92)))
        server.money().markPaid(PayRepository.instance.createOrder(OrderParam(1092, 2)).await().orderId) // her own VIP purchase
        server.money().removeProduct(1092)
        // She has an age, so login's loop does not pass her.
        val me = login("13803000012", 92)
        val free = listOf(woman("F1"), woman("F2"))
        val page = suggest(openMain())
        waitUntil { page.viewModel.currentUser != null }
        // Both cards before hers must be free users, in either order; once both are passed, her
        // card must come on top.
        repeat(2) {
            val shown = page.viewModel.currentUser!!.id!!
            assertTrue(shown in free)
            button(topCard(page, shown), R.id.suggestDislike).performClick()
            frames(page)
            waitUntil { server.relationOf(me, shown) != null }
        }
        topCard(page, vip)
    }

    @Test
    fun recommendIntent_namingAUser_showsThatUserFirst() {
        login("13803000006", 86)
        (1..3).forEach { woman("Other$it") }
        val named = woman("Named")

        // The user id goes into the intent as a string.
        val page = suggest(openMain(MainAct.createIntent(app, named.toString(), "newLike", false)))

        topCard(page, named)
    }

    @Test
    fun filter_savedAgeRange_isHonouredByTheNextCards_andResets() {
        login("13803000007", 87)
        val old = woman("Old")
        // Old keeps the band's age 87; InRange is 27, outside the saved filter until it is edited.
        val inRange = woman("InRange", 27)
        val main = openMain()
        val page = suggest(main)
        waitUntil { page.viewModel.currentUser != null }
        // Reads every loaded card item from the adapter, not only the one on top.
        fun cardIds() = page.adapter.items.orEmpty().mapNotNull { it.userCardModel?.user?.id }

        // Each edit opens the filter from the recommend tab, runs FilterAct as its own built
        // activity, saves, and hands the OK result back to MainAct itself with receiveResult.
        fun edit(expected: Set<Long>, change: (FilterAct) -> Unit) {
            page.requireParentFragment().requireView().findViewById<View>(R.id.recommendFilter).performClick()
            val opened = shadowOf(main).nextStartedActivityForResult
            val filter = Robolectric.buildActivity(FilterAct::class.java, opened.intent).setup().get()
            // Waits for the filter's saved search to load before anything is changed.
            waitUntil { ViewModelProvider(filter).get(FilterViewModel::class.java).searchLiveData.value != null }
            change(filter)
            filter.findViewById<View>(R.id.saveButton).performClick()
            waitUntil { filter.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
            shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null)
            // Passes once every expected id is among the cards and, when Old is not expected, she
            // is gone from them.
            waitUntil { cardIds().containsAll(expected) && (old in expected || old !in cardIds()) }
        }

        // The range 25 to 30 admits InRange at 27 and drops Old at 87.
        edit(setOf(inRange)) {
            it.findViewById<View>(R.id.filterAgeRL).performClick()
            val wheels = pickers(ShadowDialog.getLatestDialog().window!!.decorView)
            shadowOf(wheels[0]).onValueChangeListener.onValueChange(wheels[0], 0, 8) // from 25
            shadowOf(wheels[1]).onValueChangeListener.onValueChange(wheels[1], 0, 6) // to 30
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.pickerViewBtn).performClick()
        }
        // The menu's reset item restores the filter, and both women are expected back among the
        // cards.
        edit(setOf(old, inRange)) { it.onOptionsItemSelected(RoboMenuItem(R.id.id_menu_reset)) }
    }

    /**
     * Collects NumberPickers depth first, so wheels[0] and wheels[1] are the first two pickers in
     * layout order.
     */
    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun likesTab_listsWhoLikedMe_lockedForANonVip_andWhomILiked() {
        val me = login("13803000008", 88)
        val admirers = listOf(woman("A1"), woman("A2"))
        admirers.forEach { server.addRelation(it, me, 1) }
        val liked = woman("Liked")
        server.addRelation(me, liked, 1)

        server.money().addProduct(2, 201, "1个月", 1, "30", null, 0)
        val main = openMain(MainAct.createIntent(app, MainTab.LIKE))
        val like = main.supportFragmentManager.findFragmentByTag(MainTab.LIKE.name)!!
        val see = seeFragment(main)
        val list = see.requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil { cardUsers(list) == admirers.toSet() } // a card for each, none without a user
        assertTrue(!see.isSeeVip())
        assertEquals(View.VISIBLE, see.requireView().findViewById<View>(R.id.to_see_layout).visibility)
        // bottom_btn opens the purchase dialog; buyLayout is polled until enabled before a product
        // is chosen.
        see.requireView().findViewById<View>(R.id.bottom_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val buy = dialog.findViewById<View>(R.id.buyLayout)
        waitUntil { buy.isEnabled }
        dialog.findViewById<View>(R.id.productLayout1).performClick()
        buy.performClick() // Alipay, preselected, answers unpaid
        waitUntil { server.money().lastOrderOf(me) != null }
        // The status is read back through PayRepository for the last order the server holds for
        // me.
        assertEquals("pending", PayRepository.instance.getOrderResult(server.money().lastOrderOf(me)!!).await().status)

        var mine: MyLikeFragment? = null
        waitUntil { mine = like.childFragmentManager.fragments.filterIsInstance<MyLikeFragment>().firstOrNull(); mine?.view != null }
        // The I-like page is chosen by clicking its tab in the like fragment's SmartTabLayout, as
        // a user would.
        like.requireView().findViewById<SmartTabLayout>(R.id.tabLayout).getTabAt(LikeFragment.PAGE_I_LIKE).performClick()
        val mineList = mine!!.requireView().findViewById<RecyclerView>(R.id.list)
        waitUntil { cardUsers(mineList) == setOf(liked) }
    }

    @Test
    fun aProfileFromTheLikesList_saysSheLikedMe_alsoOnceRefreshed() {
        server.money().addProduct(1, 1092, "1个月", 1, "30", null, 0)
        val me = login("13803000014", 94)
        server.money().markPaid(PayRepository.instance.createOrder(OrderParam(1092, 2)).await().orderId) // his own VIP purchase
        server.money().removeProduct(1092)
        // Reloads the man after his purchase, so the likes list opens with him as a VIP.
        UserRepository.refreshUser(me).await()
        val ling = woman("Ling")
        server.addRelation(ling, me, 1)
        val see = seeFragment(openMain(MainAct.createIntent(app, MainTab.LIKE)))
        val list = see.requireView().findViewById<RecyclerView>(R.id.list)
        // As a VIP he sees her card, and her row keeps her User as its tag.
        waitUntil { see.isSeeVip() && cardUsers(list) == setOf(ling) }
        server.account().markVerified(ling, "林玲", "110102198506123017") // she changed since the list came

        (0 until list.childCount).map { list.getChildAt(it) }.single { (it.tag as User?)?.id == ling }.performClick()
        // Clicking her row starts ProfileAct; the intent is polled for and then built into the
        // activity.
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent?.component?.className == ProfileAct::class.java.name }
        val profile = Robolectric.buildActivity(ProfileAct::class.java, intent).setup().get()
        val rows = profile.findViewById<RecyclerView>(R.id.profileRv).adapter as MultiTypeAdapter
        waitUntil { rows.items.any { it is HeaderViewBinder.Model && UserUtils.isVerified(it.user) } } // refreshed from the server
        // The profile also carries a row for her like of me.
        assertTrue(rows.items.any { it is LikeMeDelegate.Model })
    }

    private fun seeFragment(main: MainAct): SeeFragment {
        val like = main.supportFragmentManager.findFragmentByTag(MainTab.LIKE.name)!!
        var see: SeeFragment? = null
        // The SeeFragment is a child of the LIKE tab fragment, found by type once its view exists.
        waitUntil { see = like.childFragmentManager.fragments.filterIsInstance<SeeFragment>().firstOrNull(); see?.view != null }
        return see!!
    }

    /** The users of the cards that a likes list shows; a card without a user counts as null. */
    private fun cardUsers(list: RecyclerView): Set<Long?> = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        .filter { it is SeeCardAdapter.SeeCardViewHolder || it is LikeAdapter.LikeViewHolder }.map { (it.itemView.tag as User?)?.id }.toSet()

    @Test
    fun seeAct_andSinglesSeeAct_listTheLikes() {
        val me = login("13803000009", 89)
        val member = woman("Member")
        val liker = server.addUser("Liker", "male", 31, null)
        server.addRelation(liker, member, 1)
        // Liker, a man, likes both Member and me, so each screen below has a like to list.
        server.addRelation(liker, me, 1)

        val main = openMain()
        // Under Robolectric start only records an intent, from which the activity is then built.
        SeeAct.start(main)
        val see = Robolectric.buildActivity(SeeAct::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil {
            see.supportFragmentManager.fragments.filterIsInstance<SeeFragment>().firstOrNull()?.view
                ?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: 0 > 0
        }

        // SinglesSeeAct is opened for Member, whose liker is Liker.
        SinglesSeeAct.start(main, User(id = member, info = Info(name = "Member", gender = "female")))
        val singles = Robolectric.buildActivity(SinglesSeeAct::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = singles.findViewById<RecyclerView>(R.id.list)
        waitUntil { list.adapter!!.itemCount > 0 }
    }

    @Test
    fun flower_fromACard_spendsTheCoinsOfAReturningUser() {
        val me = login("13803000010", 90)
        val qing = woman("Qing")
        server.money().addProduct(14, 1401, "300金币", 300, "30", "推荐", 0)
        // Paying for the 300-coin product sets the balance the card's flower draws on.
        server.money().markPaid(PayRepository.instance.createOrder(OrderParam(1401, 2)).await().orderId) // paid by the test
        val page = suggest(openMain())
        val card = topCard(page, qing)
        // button scrolls to the like/pass row, which also holds the flower guide text.
        assertEquals("送花给她，让她注意到你", (button(card, R.id.guideText) as TextView).text.toString())
        waitUntil { WalletRepository.getBalanceLiveData().value == 300L } // read by the start

        page.requireView().findViewById<View>(R.id.sendFlowerButton).performClick()

        waitUntil { server.money().giftsFrom(me, qing) == 1 }
        // The balance falls from 300 to 290, so one flower costs 10 coins here.
        assertEquals(290L, server.money().balanceOf(me))
    }
}
