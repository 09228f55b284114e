package com.weltelor.x.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.weltelor.app.utils.ApkUpdater
import com.garvolia.common.android.animation.BaseApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.common.config.data.AutoUpdate
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.device.repository.DeviceRepository
import com.weltelor.x.guide.StateManager
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.location.LocationHelper
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.masked_party.ui.enter.PartyGuideDialog
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.scheme.SchemeHelper
import com.weltelor.x.utils.image.observeSuccess
import io.reactivex.functions.Consumer

/**
 * The main screen: five tabs (recommendations, likes, conversations, groups, me) whose pages come
 * from [MainFragmentFactory], each kept under its tab's name. It opens the tab an intent names, and
 * starts the screen a launch or push intent carried in [SchemeHelper.ORIGIN_INTENT_KEY].
 */
class MainAct : BaseActivity() {

    companion object FACTORY {
        const val EXTRA_TAB = "extra_main_tab"
        const val EXTRA_USER_ID = "extra_main_user_id"
        const val EXTRA_SOURCE = "extra_main_source"

        /** The name of the tab shown last. */
        private var currentPageTag: String = MainTab.RECOMMEND.name

        @JvmStatic
        fun getCurrentPageTag(): String = currentPageTag

        /**
         * Opens [tab]; with [clearTop] the screens above the main screen close, with [newTask] it
         * starts in a task of its own (from a service or a notification).
         */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, tab: MainTab, clearTop: Boolean = false, newTask: Boolean = false): Intent {
            val intent = Intent(context, MainAct::class.java)
            intent.putExtra(EXTRA_TAB, tab.name)
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            if (newTask || context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }

        /** Opens the recommendations with the user [uid] (recommended from [source]) first. */
        @JvmStatic
        fun createIntent(context: Context, uid: String, source: String, clearTop: Boolean): Intent {
            return createIntent(context, MainTab.RECOMMEND, clearTop)
                .putExtra(EXTRA_USER_ID, uid)
                .putExtra(EXTRA_SOURCE, source)
        }

        @JvmStatic
        fun createMainIntent(context: Context): Intent = createIntent(context, MainTab.RECOMMEND)

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, tab: MainTab, clearTop: Boolean = false) {
            activity.startActivity(createIntent(activity, tab, clearTop))
        }

        /** Brings the main screen forward on [tab], closing the screens above it. */
        @JvmStatic
        @JvmOverloads
        fun openTab(activity: Activity, tab: MainTab, clearTop: Boolean = true) = start(activity, tab, clearTop)

        @JvmStatic
        @JvmOverloads
        fun navigateToTab(activity: Activity, tab: MainTab, clearTop: Boolean = true) = start(activity, tab, clearTop)

        @JvmStatic
        fun startPage(activity: Activity, tab: MainTab) = start(activity, tab, true)

        /** The main screen on the recommendations, as the first screen of a new task. */
        @JvmStatic
        fun newIntent(context: Context): Intent =
            createIntent(context, MainTab.RECOMMEND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    lateinit var viewModel: MainViewModel
    private lateinit var tabs: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        viewModel = getViewModel(MainViewModel::class.java)
        tabs = findViewById(R.id.main_tabs)
        tabs.setOnNavigationItemSelectedListener { item ->
            val tab = MainTab.values().firstOrNull { it.resourceId == item.itemId }
            if (tab != null) showTab(tab)
            tab != null
        }
        val tab = if (savedInstanceState != null) tabOf(currentPageTag) else tabOf(intent)
        tabs.selectedItemId = (tab ?: MainTab.RECOMMEND).resourceId
        // A tap on the tab already shown tells its page (the group feed goes back to the top and reloads).
        // Set after the first selection, which would otherwise count as a reselection and show no page.
        tabs.setOnNavigationItemReselectedListener { item -> viewModel.onTabReselected(item.itemId) }

        // A like sent by a user who is not verified yet brings the "verify yourself" guide.
        viewModel.swipeResult.observe(this, Observer { result -> result?.let { viewModel.handleSwipeResult(it) } })
        viewModel.matchedUser.observe(this, Observer { user -> user?.let { showVerifyGuide(it) } })
        viewModel.updatePackage.observe(this, Observer { update -> update?.second?.let { showUpdate(update.first, it) } })
        LiveEventBus.get<AutoUpdate?>("UPDATE_APP").observe(this, Observer { viewModel.checkUpdate(it) })
        // The masked party's guide, for the users of its experiment group.
        viewModel.partyDialog.observe(this, Observer { resp -> resp?.let { PartyGuideDialog(this, it).show() } })
        viewModel.loadPartyDialog()
        // The wallet pop-up (the new user's coins), when the backend says to pop it: taking it fetches the
        // coins and the balance, closing it refreshes the balance.
        viewModel.walletPopupDialog.observeSuccess(this, Consumer { if (it.isPop) showWalletPopup(it.popUpWindowContent) })
        // The flower's price and the coin balance, which sending a flower from a profile or a card reads.
        viewModel.refreshWalletBalance()

        // The unread counts on the tabs and on the app icon.
        viewModel.messageCount.observe(this, Observer { count -> showBadge(MainTab.CONVERSATION, count ?: 0) })
        viewModel.notificationCount.observe(this, Observer { count -> showBadge(MainTab.LIKE, count ?: 0) })
        MessagesRepository.getInstance().observeUnreadBadge()

        viewModel.loadInitialData(savedInstanceState)
        // A logged-in start (no login ran in this process): the app's logged-in work starts here.
        BaseApplication.instance.let { if (!it.isAppForeground) it.onAppForeground() }
        if (AccountRepository.getUserId() != AccountRepository.NO_USER_ID) {
            MessagesRepository.getInstance().refreshMatchesAsync()
            MessagesRepository.getInstance().scheduleSync()
            NotificationRepository.syncIfEnabled()
        }
        ConfigRepository.getInstance().refreshConfig()
        DeviceRepository.getInstance().reportDeviceMarks()
        LocationHelper.locateIfPermitted()
        syncLikes()
        if (savedInstanceState == null) {
            handleExtras(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        tabOf(intent)?.let { tabs.selectedItemId = it.resourceId }
        handleExtras(intent)
    }

    override fun onResume() {
        super.onResume()
        currentPageTag = currentTab().name
    }

    /** The screen a launch or push intent asked for, or the conversation with a user. */
    private fun handleExtras(intent: Intent) {
        val origin = intent.getParcelableExtra<Parcelable>(SchemeHelper.ORIGIN_INTENT_KEY) as? Intent
        intent.removeExtra(SchemeHelper.ORIGIN_INTENT_KEY)
        if (origin != null) {
            if (origin.component?.className == MainAct::class.java.name) {
                tabOf(origin)?.let { tabs.selectedItemId = it.resourceId }
                handleExtras(origin)
            } else {
                startActivity(origin)
            }
        }
        val recommendUid = intent.getStringExtra(EXTRA_USER_ID)
        val recommendSource = intent.getStringExtra(EXTRA_SOURCE)
        if (recommendUid != null && recommendSource != null) {
            intent.removeExtra(EXTRA_USER_ID)
            viewModel.recommendRequest.value = recommendUid to recommendSource
        }
        if (intent.getBooleanExtra(SchemeHelper.EXTRA_TO_MESSAGE, false)) {
            val uid = intent.getLongExtra(SchemeHelper.EXTRA_MESSAGE_USER_ID, 0L)
            intent.removeExtra(SchemeHelper.EXTRA_TO_MESSAGE)
            if (uid != 0L) {
                tabs.selectedItemId = MainTab.CONVERSATION.resourceId
                startActivity(MessagesAct.createIntent(this, uid, MessagesAct.MessageFrom.FROM_PUSH, null, false, null))
            }
        }
    }

    /** The received and sent likes that the likes tab and the badges read. */
    private fun syncLikes() {
        RelationshipRepository.syncReceiveLikesInBackground()
        RelationshipRepository.syncLikesInBackground()
    }

    private fun tabOf(intent: Intent?): MainTab? = tabOf(intent?.getStringExtra(EXTRA_TAB))

    private fun tabOf(name: String?): MainTab? = MainTab.values().firstOrNull { it.name == name }

    private fun currentTab(): MainTab =
        MainTab.values().firstOrNull { it.resourceId == tabs.selectedItemId } ?: MainTab.RECOMMEND

    private fun pageOf(tab: MainTab): Fragment {
        val fm = supportFragmentManager
        return when (tab) {
            MainTab.RECOMMEND -> MainFragmentFactory.findRecommendFragment(fm, 0)!!
            // The config's notification switch puts the message centre on the likes tab.
            MainTab.LIKE -> if (ConfigRepository.getInstance().isNotificationOpen) MainFragmentFactory.findLikeNotificationFragment(fm)
                else MainFragmentFactory.findLikeFragment(fm, 0)
            MainTab.CONVERSATION -> MainFragmentFactory.findConversationFragment(fm)
            MainTab.GROUP -> MainFragmentFactory.findGroupFragment(fm)
            MainTab.ME -> MainFragmentFactory.findMeFragment(fm)
        }
    }

    /** Shows the page of [tab], keeping the other pages that were shown before hidden. */
    private fun showTab(tab: MainTab) {
        val fm = supportFragmentManager
        val page = pageOf(tab)
        val transaction = fm.beginTransaction()
        for (other in MainTab.values()) {
            if (other == tab) continue
            fm.findFragmentByTag(other.name)?.let { transaction.hide(it) }
        }
        if (page.isAdded) {
            transaction.show(page)
        } else {
            transaction.add(R.id.main_container, page, tab.name)
        }
        transaction.commitAllowingStateLoss()
        if (tab == MainTab.LIKE) syncLikes()
        currentPageTag = tab.name
    }

    private fun showBadge(tab: MainTab, count: Long) {
        if (count > 0) tabs.getOrCreateBadge(tab.resourceId).number = count.toInt()
        else tabs.removeBadge(tab.resourceId)
    }

    /** The guide pop-up after a like: verify your identity so [user] sees you. Shown once. */
    private fun showVerifyGuide(user: User) {
        viewModel.matchedUser.value = null
        StateManager.markPopupShown()
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.new_user_guide_toast, UserUtils.getTaText(user)))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                startActivity(AloneIdCardVerityAct.createIntent(this, "FROM_SEND_LIKE", user))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showWalletPopup(content: String?) {
        AlertDialog.Builder(this)
            .setMessage(content ?: "")
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.refreshWalletPopup() }
            .setOnDismissListener { viewModel.dismissWalletPopup() }
            .show()
    }

    /** A downloaded update whose MD5 matched: offer to install it. */
    private fun showUpdate(changeLog: String?, apk: java.io.File) {
        viewModel.updatePackage.value = null
        AlertDialog.Builder(this)
            .setMessage(changeLog ?: "")
            .setPositiveButton(android.R.string.ok) { _, _ -> ApkUpdater.startInstallIntent(this, apk) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    override fun pageId(): String = "p_main"
}
