/*
 * Shows another user's profile and the actions the viewer can take on it, with
 * ProfileOtherViewModel holding the data. onCreate fills the view model from intent extras, wires
 * click handlers that call the view model and send tracking events, registers live-data and
 * LiveEventBus observers, then asks for a profile refresh. Relation results flow into
 * updateBottomSection, which picks one bottom action section by entry source and match state; pull
 * state then shows one of the pull views inside it. The match field set by relation results is
 * read later by the title menu, the options menu and the bottom section choice. initViewModel has
 * to run first, because every later step reads viewModel.user and the source flags.
 */
package com.weltelor.x.profile.other

import android.annotation.SuppressLint
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.collection.arrayMapOf
import androidx.core.net.toFile
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import rx.functions.Action1

import com.facebook.drawee.view.SimpleDraweeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.remote.RemoteConfig
import com.weltelor.x.data.Text
import com.weltelor.x.data.UserCard
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.view.SendFlowerAnimatorButton
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.profile.view.ProfileView
import com.weltelor.x.profile.verity.IdCardVerityDialogs
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ActionHelper
import com.weltelor.app.utils.ClipboardHelper
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.EmptyHolder
import com.weltelor.x.utils.image.singleShot
import com.weltelor.x.utils.image.skipNulls
import com.weltelor.vip.MVipBuyAct
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication

import io.reactivex.functions.Action

import java.util.ArrayList

import kotlin.Pair
import kotlin.Triple

import org.json.JSONObject

import widget.VButton
import app.ui.viewutil.ViewUtils

class ProfileAct : BaseActivity() {

    companion object {
        /**
         * Intent extra keys; createIntent writes the extras that the screen reads back in
         * initViewModel.
         */
        const val EXTRA_USER_KEY = "PROFILE_EXTRA_USER"
        const val EXTRA_USER_ID_KEY = "PROFILE_EXTRA_USER_ID"
        const val EXTRA_USER_TOKEN_KEY = "PROFILE_EXTRA_USER_TOKEN"
        const val EXTRA_NIKE_KEY = "PROFILE_EXTRA_NIKE"
        const val TO_RECOMMEND_USER_KEY = "PROFILE_TO_RECOMMEND_USER"
        const val PICKS_AD_USER_KEY = "PICKS_AD_USER"
        const val PICKS_RECOMMEND_USER_KEY = "PICKS_RECOMMEND_USER"
        const val IS_FROM_MY_LIKE_KEY = "IS_FROM_MY_LIKE"
        const val POST_GROUP_OWNER_KEY = "post_group_owner"
        const val POST_GROUP_FOLLOW_KEY = "post_group_follow"
        const val MEMBER_SEE_CARD_KEY = "member_see_card"

        /**
         * Not read anywhere in this class.
         */
        const val USER_ID_KEY = "USER_ID"

        const val TAG = "ProfileAct"

        /** The source tag of a swipe made on this screen. */
        @JvmStatic
        fun fromTag() = TAG
        /**
         * Not read in this class; isFromH5Share in the view model decides H5-share behaviour here.
         */
        const val H5_SHARE_KEY = "H5_SHARE"
        const val REMOVE_REPORT_KEY = "REMOVE_REPORT"

        /**
         * Puts optional extras only when they are non-null, so a missing user id reads back as the
         * Long.MIN_VALUE default in initViewModel; FROM, REMOVE_REPORT and IS_FROM_MY_LIKE are
         * always written, FROM possibly as null.
         */
        fun createIntent(
            context: Context,
            user: User? = null,
            userId: Long? = null,
            from: String? = null,
            removeReport: Boolean = true,
            isFromMyLike: Boolean = false,
            token: String? = null,
            nike: String? = null,
            toRecommendUser: User? = null
        ) = Intent(context, ProfileAct::class.java).apply {
            if (user != null) putExtra(EXTRA_USER_KEY, user)
            if (userId != null) putExtra(EXTRA_USER_ID_KEY, userId)
            if (token != null) putExtra(EXTRA_USER_TOKEN_KEY, token)
            if (nike != null) putExtra(EXTRA_NIKE_KEY, nike)
            if (toRecommendUser != null) putExtra(TO_RECOMMEND_USER_KEY, toRecommendUser)
            putExtra("FROM", from)
            putExtra(REMOVE_REPORT_KEY, removeReport)
            putExtra(IS_FROM_MY_LIKE_KEY, isFromMyLike)
        }

        /**
         * showCard is passed as isFromMyLike, so it lands in IS_FROM_MY_LIKE_KEY and is read back
         * as viewModel.fromNotification.
         */
        fun startProfileById(
            act: BaseActivity,
            id: Long,
            sourceTag: String? = null,
            showCard: Boolean = false
        ) {
            act.startActivity(createIntent(act, userId = id, from = sourceTag, isFromMyLike = showCard))
        }

        /**
         * Same as startProfileById but passes a parceled user, which initViewModel marks as
         * selfProfile.
         */
        fun startProfile(
            act: BaseActivity,
            user: User? = null,
            sourceTag: String? = null,
            showCard: Boolean = false
        ) {
            act.startActivity(createIntent(act, user = user, from = sourceTag, isFromMyLike = showCard))
        }
    }

    /**
     * Keeps the send-message guide to one attempt per activity instance.
     */
    private var sendMessageGuideShown: Boolean = false
    /**
     * Keeps the voice view event to one send per activity instance.
     */
    private var voicePlayed: Boolean = false
    /**
     * The most recent verification dialog; the DISMISS_VERITY_DIALOG event and profileLiveData
     * updates close it only while it is showing.
     */
    var dialog: AlertDialog? = null
    /**
     * Set only from non-null relation results, so a later result without a match keeps the
     * previous value.
     */
    private var match: Match? = null
    /**
     * Captured in onPrepareOptionsMenu; stays null until the menu has been prepared, so the
     * matchFlag observer then removes nothing.
     */
    var menu: Menu? = null
    /**
     * Assigned in initViewModel, which must run before anything that reads it, or access throws.
     */
    private lateinit var viewModel: ProfileOtherViewModel
    /**
     * Passed to bindProfile on each relation update; set at the end of onCreate, before the first
     * live-data dispatch reaches the observers.
     */
    private var profileLoaded: Boolean = false

    /**
     * Each section names one child of profileBottomRoot; showBottomSection keeps that child
     * visible and hides its siblings, while NONE hides the root itself.
     */
    enum class BottomSection(private val viewId: Int) {
        STRANGER(R.id.profileStrangerRoot),
        PULL_WIRES(R.id.profilePicksRelationshipRoot),
        PULL_WIRES_AND_FLOWER(R.id.PullWiresAndFlowerRoot),
        SINGLE_FLOWER(R.id.profileSingleFlowerRoot),
        SEND_MESSAGE(R.id.profileSendMessageRoot),
        SEND_RECOMMEND(R.id.profileSendRecommend),
        NONE(R.id.profileBottomNone);

        fun getViewId() = viewId
    }

    /**
     * UNLOCK, PULL and PULLING each map to one pull view in showPullWireState;
     * showRoundPullButtons treats UNLOCK the same as PULL.
     */
    enum class PullState {
        UNLOCK, PULL, PULLING
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Layout has to be set before attachListeners looks views up by id.
        setContentView(R.layout.profile_act)

        initViewModel()

        attachListeners()

        observeViewModelLiveData()

        // Runs after the observers are registered, so the results of this refresh reach them.
        refreshProfileAndClearClipboard()

        //当前用户与对方存在chief关系
        if (UserRepository.getCurrentUser()?.singles?.chiefID == viewModel.user.id || viewModel
                .user.singles?.chiefID == viewModel.currentUser?.id
        ) {
            // Set when either side's singles.chiefID points at the other user; bindProfile then
            // receives true.
            profileLoaded = true
        }
    }

    private fun initViewModel() {
        // Reads all intent extras into the view model before any view or observer reads from it.
        viewModel = getViewModel(ProfileOtherViewModel::class.java).apply {
            authToken = intent.getStringExtra(EXTRA_USER_TOKEN_KEY)
            val userId = intent.getLongExtra(EXTRA_USER_ID_KEY, Long.MIN_VALUE)
            val user = intent.getParcelableExtra<User>(EXTRA_USER_KEY)
            pendingUser = intent.getParcelableExtra(TO_RECOMMEND_USER_KEY)

            // Rejects an intent with no id, no user id and no token; a token alone passes, and
            // then neither branch below assigns user.
            if (userId == Long.MIN_VALUE && user?.id == null && authToken.isNullOrEmpty()) {
                throw Throwable("user or user id is null")
            }

            // An explicit user id wins over a parceled user; selfProfile is set only when the
            // parceled user is used.
            if (userId != Long.MIN_VALUE) {
                this.user = User(userId)
            } else if (user != null) {
                selfProfile = true
                this.user = user
            }
            // REMOVE_REPORT_KEY becomes showCard and IS_FROM_MY_LIKE_KEY becomes fromNotification;
            // both default when the extra is missing.
            showCard = intent.getBooleanExtra(REMOVE_REPORT_KEY, true)
            fromNotification = intent.getBooleanExtra(IS_FROM_MY_LIKE_KEY, false)
            fromPage = intent.getStringExtra("FROM")
            nickname = intent.getStringExtra(EXTRA_NIKE_KEY)
        }

        // 埋点额外参数
        pageHelper.setPageExtras(JSONObject().apply {
            // Tracking extras for every event from this page: the entry source and the viewed
            // user's id.
            put("profile_view_from", viewModel.getSourceType())
            put("other_uid", viewModel.user.id)
        })
    }

    private fun showForceVerityDialog() {
        // Avoids stacking a second dialog over one already showing.
        if (dialog?.isShowing == true) return
        // The dialog is kept so that the event-bus and profile observers can dismiss it later.
        dialog = IdCardVerityDialogs.showForceVerityDialog(this, viewModel.user, true)
    }

    @SuppressLint("SetTextI18n")
    private fun attachListeners() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Shows the passed nickname as a title right away; the relationLiveData observer later
        // replaces it with user.info?.name.
        viewModel.nickname?.let {
            findViewById<TextView>(R.id.new_group_post_title_tv).text = it
        }

        //只拦截点击
        findViewById<ImageView>(R.id.profileErrorUser).setOnClickListener { }

        // Banner taps send a click event and let the view model open the ad.
        findViewById<ProfileView>(R.id.profileView)
            .matchMakerADClickListener = object : ProfileView.MatchMakerADClickListener {
                override fun onMatchMakerAdClick(view: View) {
                    EventTracker.sendModuleClick(pageId(), "e_profile_getmore_banner")
                    viewModel.openMatchMakerAd()
                }
            }
        findViewById<ProfileView>(R.id.profileView)
            .profileScroll = object : ProfileView.ProfileScrollListener {
                override fun onScrollDirection(scrollUp: Boolean) {
                }

                override fun onScrollStart() {
                }

                // The banner view event is sent each time scrolling settles, not once per screen.
                override fun onScrollSettled() {
                    EventTracker.sendModuleView(pageId(), "e_profile_getmore_banner")
                }
            }
        findViewById<ProfileView>(R.id.profileView).verityClickListener = object : ProfileView.VerityClickListener {
            override fun onVerityClick() {
                // Opens ID verification only when the current user is not ID-verified and no face
                // verification is pending; otherwise the tap does nothing.
                if (!UserUtils.isIdCardVerified(UserRepository.getCurrentUser()) && !FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()){
                    startActivity(AloneIdCardVerityAct.createIntent(this@ProfileAct, "FROM_RECOMMEND_TIP"))
                    overridePendingTransition(0, R.anim.fade_in)
                }
            }
        }

        findViewById<ProfileView>(R.id.profileView).voiceListener = object : ProfileView.VoiceListener {
            override fun onPlay() {
                EventTracker.sendModuleClick("p_profile_view", "e_my_voice", arrayMapOf(Pair("other_uid", viewModel.user.id)))
            }
        }

        // Like and pass go to the view model; the click event carries the viewed user's id.
        findViewById<ImageView>(R.id.profileStrangerLike).setOnClickListener {
            viewModel.submitLike()
            EventTracker.sendModuleClick(pageId(), "e_profile_view_like_button",
                arrayMapOf(Pair("other_uid", viewModel.user.id)))
        }

        findViewById<ImageView>(R.id.profileStrangerDislike).setOnClickListener {
            viewModel.submitPass()
            EventTracker.sendModuleClick(pageId(), "e_profile_view_dislike_button",
                arrayMapOf(Pair("other_uid", viewModel.user.id)))
        }

        // Round pull button: is_pick records whether the entry came from picks, then the like
        // action opens.
        findViewById<ImageView>(R.id.profilePullWiresRound).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_profile_assistant_button",
                arrayMapOf(Pair("is_pick", if(viewModel.isFromPicks()) 1 else 0),
                    Pair("other_uid", viewModel.user.id)))
            viewModel.openLikeAction()
        }

        //UNLOCK的拉线
        findViewById<TextView>(R.id.profilePullWireUnlock).setOnClickListener {
            // Shown in the UNLOCK state; opens the pass action.
            EventTracker.sendModuleClick(pageId(), "e_aduserprofile_paybutton")
            viewModel.openPassAction()
        }
        //PULL的拉线
        findViewById<RelativeLayout>(R.id.profilePullStyleRectangle).setOnClickListener {
            // In the else branch isFromPicks() is false, so is_pick is always sent as 0 there.
            if(viewModel.isFromPicks()){
                EventTracker.sendModuleClick(pageId(), "e_selectedprofile_assistantmatch_button")
            }else{
                EventTracker.sendModuleClick(pageId(), "e_profile_assistant_button",
                    arrayMapOf(Pair("is_pick", if(viewModel.isFromPicks()) 1 else 0),
                        Pair("other_uid", viewModel.user.id)))
            }

            viewModel.openRelationAction()
        }

        // Throttled click; both flower buttons end in trySendFlower(this) and differ only in the
        // tracking event.
        ViewUtils.setThrottledClickListener(findViewById<SendFlowerAnimatorButton>(R.id.sendFlower), Action1<View> {
            EventTracker.sendModuleClick(pageId(), "e_send_message_button",
                arrayMapOf(Pair("is_vip", if (UserUtils.isVip(UserRepository.getCurrentUser())) 1 else 0)))
            viewModel.trySendFlower(this)
        })

        ViewUtils.setThrottledClickListener(findViewById<SendFlowerAnimatorButton>(R.id.profileSingleFlower), Action1<View> {
            // From the my-like tab the click is tracked as a group VIP message, elsewhere as a
            // send message; both carry is_vip as 1 or 0.
            if(viewModel.isMyLikeTab()){
                EventTracker.sendModuleClick(pageId(), "e_group_profile_vip_message",
                    arrayMapOf(Pair("is_vip", if (UserUtils.isVip(UserRepository.getCurrentUser())) 1 else 0)))
            }else{
                EventTracker.sendModuleClick(pageId(), "e_send_message_button",
                    arrayMapOf(Pair("is_vip", if (UserUtils.isVip(UserRepository.getCurrentUser())) 1 else 0)))
            }

            viewModel.trySendFlower(this)
        })

        //初始化样式
        findViewById<SimpleDraweeView>(R.id.new_group_post_title_icon).visibility = View.GONE
        // Title bar setup: icon and send button hidden, title text shown at 20sp with fake bold.
        findViewById<VButton>(R.id.new_group_post_title_send).visibility = View.GONE
        findViewById<TextView>(R.id.new_group_post_title_tv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.new_group_post_title_tv).textSize = 20f
        findViewById<TextView>(R.id.new_group_post_title_tv).paint.isFakeBoldText = true

        // H5-share entries hide the overflow icon; onCreateOptionsMenu also skips the menu for
        // them.
        if (viewModel.isFromH5Share()) {
            findViewById<ImageView>(R.id.new_group_post_title_menu).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.new_group_post_title_menu).visibility = View.VISIBLE
        }
        // Rotates the menu icon by 90 degrees.
        findViewById<ImageView>(R.id.new_group_post_title_menu).rotation = 90f
        // Finishes directly, unlike onBackPressed, which leaves closing to the view model.
        findViewById<ImageView>(R.id.new_group_post_title_back).setOnClickListener {
            finish()
            EventTracker.sendModuleClick(pageId(), "e_profile_view_back_button")
        }

        findViewById<ImageView>(R.id.new_group_post_title_menu).setOnClickListener {
            val actHelper = ActionHelper()
            // The third argument is true only for a match of matchingType 0.
            actHelper.showProfileMenu(
                this,
                viewModel.user,
                match != null && match?.matchingType == 0,
                pageId()
            )
        }

        findViewById<LinearLayout>(R.id.profileMsgBtn).setOnClickListener {
            // Opens the message screen through the view model and tracks the tap.
            viewModel.openMessages(this)
            EventTracker.sendModuleClick(pageId(), "e_group_profile_chat")
        }

        //初始化推荐按钮
        findViewById<TextView>(R.id.to_recommend).text = "推荐给" + if (UserUtils.isMale(viewModel.pendingUser)) "他" else "她"
        // The button label picks between two pronouns by UserUtils.isMale(pendingUser), read once
        // at setup.
        findViewById<TextView>(R.id.to_recommend).setOnClickListener {
            // Without a pending user from TO_RECOMMEND_USER_KEY the tap does nothing.
            val pendingUser = viewModel.pendingUser ?: return@setOnClickListener
            // Builds a seeCard message with the pending user's id as senderID and the viewed
            // user's id in the card, sends it, then opens the chat with the pending user; a null
            // pending id throws.
            val msg = Message(
                msgType = "seeCard",
                senderID = pendingUser.id!!,
                text = Text("推荐卡片"), userCard = UserCard(viewModel.user.id)
            )
            MessagesRepository.getInstance().sendMessage(msg)
            MessagesAct.Launcher.start(this, pendingUser.id!!)

            EventTracker.sendModuleClick(pageId(), "e_profile_team_member_recommend_button",
                arrayMapOf(
                    "recommended_user_id" to UserRepository.getCurrentUser()?.id,
                    "team_member_user_id" to pendingUser.id
                )
            )
        }
        // The gender tip is shown only for entries from the see fragment.
        if (viewModel.isFromSeeFragment()) {
            findViewById<ProfileView>(R.id.profileView).showGenderTip(true)
        }
    }

    private fun observeViewModelLiveData() {
        //拉线和底部动画
        viewModel.pullState.observe(this, Observer {
            // Picks-recommend entries use the round pull buttons; every other source uses the
            // rectangle, unlock and pulling views.
            if (viewModel.isFromPicksRecommend()) {
                showRoundPullButtons(it)
            } else {
                showPullWireState(it)
            }
        })

        viewModel.matchFlag.observe(this, Observer {
            // The error overlay takes every click through its empty listener, and the menu group
            // Menu.NONE is removed when a menu has been prepared.
            findViewById<ImageView>(R.id.profileErrorUser).visibility = View.VISIBLE
            menu?.removeGroup(Menu.NONE)
        })

        viewModel.actionType.observe(this, Observer {
            // Opens the VIP purchase screen for the requested action type and passes
            // fromNotification.
            MVipBuyAct.start(this, it, viewModel.fromNotification)
        })

        LiveEventBus.get("REPORT_SUCCESS", Long::class.java).observe(this, Observer {
            // Closes only when the reported id equals the viewed user's id.
            if (it == viewModel.user.id) {
                finish()
            }
        })

        // getRelationData may return null, and then nothing is observed; the bottom section is
        // updated only when both users are present.
        viewModel.getRelationData()?.observe(this, Observer { result ->
            result.match?.let {
                match = it
            }

            val selfUser = result.me
            val profileUser = result.other
            if (selfUser != null && profileUser != null) {
                updateBottomSection(selfUser, profileUser)
            }
        })

        viewModel.relationLiveData.observe(this, Observer { user ->
            if (user != null) {
                // Replaces the title with the loaded name, then binds the profile; the note is
                // shown only on the my-like tab.
                findViewById<TextView>(R.id.new_group_post_title_tv).text = user.info?.name
                findViewById<ProfileView>(R.id.profileView).showMyLifeGuide(!viewModel.hideMyLifeGuide())
                findViewById<ProfileView>(R.id.profileView).bindProfile(ProfileView.Profile(user, UserRepository.getCurrentUser(), showNote = viewModel.isMyLikeTab()), profileLoaded)
                // Sends the view event at most once per activity instance, and only for a user
                // with a voice, whose voice row is shown.
                if (UserUtils.hasVoice(user) && !voicePlayed) {
                    voicePlayed = true
                    EventTracker.sendModuleView("p_profile_view", "e_my_voice", arrayMapOf(Pair("other_uid", user.id)))
                }
            }
        })

        // Shows the pull dialog with both users and the int from the view model.
        viewModel.relationTriple.observe(this, Observer<Triple<User, User, Int>> { triple ->
            DialogHelper.showPullWireDialog(this, triple.first, triple.second, triple.third)
        })

        viewModel.userLiveData.observe(
            this,
            Observer<User> {
                // Shows the pull dialog with only the target user.
                DialogHelper.showPullWireDialog(this@ProfileAct, toUser = it)
            }
        )

        // true opens ID verification with source FROM_SEND_FLOWER, false with FROM_SEND_LIKE.
        viewModel.verifyRequired.observe(this, Observer {
            if (it) {
                startActivity(AloneIdCardVerityAct.createIntent(this, "FROM_SEND_FLOWER", viewModel.user))
                overridePendingTransition(0, R.anim.fade_in)
            }else{
                startActivity(AloneIdCardVerityAct.createIntent(this, "FROM_SEND_LIKE", viewModel.user))
                overridePendingTransition(0, R.anim.fade_in)
            }
        })

        // Animates only the flower buttons that are on screen; isShown also needs every ancestor
        // to be visible.
        viewModel.refreshTrigger.observe(this, Observer {
            if (findViewById<SendFlowerAnimatorButton>(R.id.profileSingleFlower).isShown) findViewById<SendFlowerAnimatorButton>(R.id.profileSingleFlower).startFlowerAnimation()
            if (findViewById<SendFlowerAnimatorButton>(R.id.sendFlower).isShown) findViewById<SendFlowerAnimatorButton>(R.id.sendFlower).startFlowerAnimation()
        })

        // The refresh-on-pull event is registered only for picks-recommend entries.
        if (viewModel.isFromPicksRecommend()) {
            LiveEventBus.get("REFRESH_PULL_WIRES_BUTTON", EmptyHolder::class.java).observe(this@ProfileAct, Observer {
                viewModel.refreshProfile()
            })
        }
        // Dismisses the stored dialog only while it is showing and its positive button carries the
        // VERITY_DISABLE_CLOSE_DIALOG_TAG tag.
        LiveEventBus.get("DISMISS_VERITY_DIALOG", Unit::class.java).observe(this@ProfileAct, Observer {
            dialog?.takeIf { it.isShowing }?.apply {
                getButton(DialogInterface.BUTTON_POSITIVE).takeIf { it.tag == "VERITY_DISABLE_CLOSE_DIALOG_TAG" }?.run {
                    dismiss()
                }
            }
        })

        // Observed through an anonymous owner that returns this activity's lifecycle, so it stops
        // when the activity is destroyed.
        viewModel.profileLiveData.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle = this@ProfileAct.lifecycle
        }, Observer {
            dismissVerityDialog(it)
        })

        // Group images are loaded from relation users passed on by the skipNulls and singleShot
        // wrappers.
        viewModel.relationLiveData.skipNulls().singleShot().observe(this, Observer {
            viewModel.loadGroupImages(it)
        })

        LiveEventBus.get("EVENT_NAME_SEND_NOTE_MSG_SUCCESS", Long::class.java).observe(this@ProfileAct, Observer {
            // Refreshes only when the note was sent to the viewed user.
            if(viewModel.user.id == it){
                viewModel.refreshProfile()
            }
        })

        // Handles every event on this key whatever id it carries: shows a toast, raises matchFlag
        // to show the overlay and finishes after 2000 ms.
        LiveEventBus.get("EVENT_NAME_USER_LOGOUT", Long::class.java).observe(this@ProfileAct, Observer {
            ToastUtil.showShortToast("该用户可能牵手成功了")
            viewModel.matchFlag.postValue(true)
            AndroidUtils.runOnMainThreadDelayed(Runnable {
                finish()
            }, 2000L)
        })
    }

    /**
     * Like the DISMISS_VERITY_DIALOG handler, but also requires the given user to be ID-verified.
     */
    private fun dismissVerityDialog(user: User) {
        dialog?.takeIf { it.isShowing }?.apply {
            getButton(DialogInterface.BUTTON_POSITIVE).takeIf { it.tag == "VERITY_DISABLE_CLOSE_DIALOG_TAG" && UserUtils.isIdCardVerified(user) }?.run {
                dismiss()
            }
        }
    }

    /**
     * NONE hides the whole root; any other section shows the root and only the child whose id
     * matches, hiding all siblings. For example, SEND_MESSAGE leaves only profileSendMessageRoot
     * visible.
     */
    private fun showBottomSection(section: BottomSection) {
        when (section) {
            BottomSection.NONE -> {
                findViewById<RelativeLayout>(R.id.profileBottomRoot).visibility = View.GONE
            }
            else -> {
                findViewById<RelativeLayout>(R.id.profileBottomRoot).visibility = View.VISIBLE
                val group: ViewGroup = findViewById<RelativeLayout>(R.id.profileBottomRoot)
                for (index in 0 until group.childCount) {
                    val child = group.getChildAt(index)
                    if (child.id == section.getViewId()) {
                        child.visibility = View.VISIBLE
                    } else {
                        child.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The first matching branch wins, so order matters: a post-group-owner entry shows
     * SEND_RECOMMEND even with a matchingType 0 match.
     */
    private fun updateBottomSection(selfUser: User, profileUser: User) {
        when {
            viewModel.isFromPostGroupOwner() -> {
                showBottomSection(BottomSection.SEND_RECOMMEND)
                // showActions is cleared on first use, so the recommend button view event is sent
                // at most once even though relation data can arrive many times.
                if (viewModel.showActions){
                    viewModel.showActions = false
                    EventTracker.sendModuleView(pageId(), "e_profile_team_member_recommend_button",
                        arrayMapOf(
                            "recommended_user_id" to selfUser.id,
                            "team_member_user_id" to viewModel.pendingUser?.id
                        )
                    )
                }
            }

            (match != null && match!!.matchingType == 0) || UserUtils.groupKey(profileUser) == UserUtils.groupKey(selfUser)
                    || UserUtils.isGroupMember(profileUser) || UserUtils.isPickUser(profileUser) -> {
                // No actions for a match of type 0, the same group key on both users, a profile
                // user who is a group member or a pick user.
                showBottomSection(BottomSection.NONE)
            }

            viewModel.isFromPicksAd() -> {
                // When remote config turns off picks VIP functions, the bottom section is left as
                // it was.
                if (!RemoteConfig.getInstance().supportPicksVipFunc()) return

                // Shows the single flower only for a match of type 1 with source 4; other picks-ad
                // cases keep the current section.
                if (match != null && match!!.matchingType == 1 && match!!.source == 4) {
                    showBottomSection(BottomSection.SINGLE_FLOWER)
                }
            }

            viewModel.isFromMyLikeFragment() -> showBottomSection(BottomSection.NONE)
            // Chooses among PULLING, PULL and UNLOCK from both users.
            viewModel.isFromPicks() -> updatePullWires(selfUser, profileUser)
            viewModel.isFromPicksRecommend() -> {
                updatePullWiresAndFlower(profileUser)
                if (!RemoteConfig.getInstance().supportPicksVipFunc()){
                    // Hides the flower button inside the pull-and-flower section when remote
                    // config turns the feature off.
                    findViewById<SendFlowerAnimatorButton>(R.id.sendFlower).visibility = View.GONE
                }
            }
            viewModel.isFromSeeFragment() -> showBottomSection(BottomSection.STRANGER)
            viewModel.isFromAvatar() ->{
                // The avatar entry shows send message and tries the one-time guide.
                showBottomSection(BottomSection.SEND_MESSAGE)
                showSendMessageGuide()
            }
            viewModel.isFromUserCard() -> {
                // A type 0 match shows send message; no match or any other type shows the single
                // flower.
                if (match != null && match!!.matchingType == 0) {
                    showBottomSection(BottomSection.SEND_MESSAGE)
                } else showBottomSection(BottomSection.SINGLE_FLOWER)
            }
            else -> showBottomSection(BottomSection.STRANGER)
        }
    }

    // 发消息按钮的新手引导，只展示一次
    private fun showSendMessageGuide() {
        // Guards against repeated relation updates in this instance; the label and show count
        // given to NewbieGuide below add the library's own limit.
        if (sendMessageGuideShown) return
        sendMessageGuideShown = true

        // The highlight's click listener calls performClick on the view it receives.
        val tip = HighlightOptions.Builder()
            .setOnClickListener(View.OnClickListener { v -> v.performClick() })
            .build()
        tip.relativeGuide = object : RelativeGuide(R.layout.profile_send_message_guide, Gravity.TOP, 0) {
            override fun onLayoutInflated(view: View?, controller: Controller?) {
                // measure(0, 0) uses UNSPECIFIED specs, so measuredWidth is the guide's own width;
                // the margin then centres it over the button. Example: a 300px button and a 200px
                // guide give a margin of 50, and a wider guide gives a negative margin.
                view?.measure(0, 0)
                //设置marginStart
                val margin = (findViewById<LinearLayout>(R.id.profileMsgBtn).width - (view?.measuredWidth ?: 0)) / 2
                if (view != null) {
                    // Assumes the inflated guide view sits in FrameLayout params; other params
                    // would throw here.
                    val params = view.layoutParams as FrameLayout.LayoutParams
                    params.marginStart = margin
                    view.layoutParams = params
                }
            }
        }
        val page = GuidePage.newInstance().setEverywhereCancelable(true).addHighLight(findViewById<LinearLayout>(R.id.profileMsgBtn), tip)
            .setBackgroundColor(resources.getColor(R.color.transparent_vip_tip))
        // Shown on a transparent VIP tip colour background and cancelable by a tap anywhere.
        NewbieGuide.with(this).setLabel("ProfileAct.SendMessage.guide").setShowCounts(1).addGuidePage(page)
            .setOnGuideChangedListener(object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {
                }

                override fun onRemoved(controller: Controller?) {
                }
            }).show()
    }

    private fun updatePullWiresAndFlower(user: User) {
        // Round buttons show PULLING when the profile user is pulling, otherwise PULL.
        showBottomSection(BottomSection.PULL_WIRES_AND_FLOWER)
        if (UserUtils.isPulling(user)) {
            showRoundPullButtons(ProfileAct.PullState.PULLING)
        } else showRoundPullButtons(ProfileAct.PullState.PULL)
    }

    private fun updatePullWires(selfUser: User, profileUser: User) {
        // Checks the profile user first: pulling wins; otherwise a self user who can pull gets
        // PULL, and anyone else gets UNLOCK.
        when {
            UserUtils.isPulling(profileUser) -> {
                showPullWireState(ProfileAct.PullState.PULLING)
            }

            UserUtils.canPull(selfUser) -> {
                showPullWireState(ProfileAct.PullState.PULL)
            }

            else -> showPullWireState(ProfileAct.PullState.UNLOCK)
        }
    }

    /**
     * Leaves exactly one of the three pull views visible, then shows the PULL_WIRES section that
     * holds them.
     */
    private fun showPullWireState(state: PullState) {
        when (state) {
            PullState.UNLOCK -> {
                findViewById<TextView>(R.id.profilePullWireUnlock).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.profilePullStyleRectangle).visibility = View.GONE
                findViewById<TextView>(R.id.profilePicksPulling).visibility = View.GONE
            }
            PullState.PULL -> {
                findViewById<RelativeLayout>(R.id.profilePullStyleRectangle).visibility = View.VISIBLE
                findViewById<TextView>(R.id.profilePullWireUnlock).visibility = View.GONE
                findViewById<TextView>(R.id.profilePicksPulling).visibility = View.GONE
            }
            PullState.PULLING -> {
                findViewById<TextView>(R.id.profilePicksPulling).visibility = View.VISIBLE
                findViewById<TextView>(R.id.profilePullWireUnlock).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.profilePullStyleRectangle).visibility = View.GONE
            }
        }
        // Called for every state, so a pullState update also switches the bottom section to
        // PULL_WIRES.
        showBottomSection(BottomSection.PULL_WIRES)
    }

    private fun showRoundPullButtons(state: PullState) {
        // Only PULLING swaps to the pulling image; UNLOCK and PULL both show the round pull
        // button.
        when (state) {
            //正在拉线中
            PullState.PULLING -> {
                findViewById<ImageView>(R.id.profilePullWiresRound).visibility = View.GONE
                findViewById<ImageView>(R.id.profilePullingWiresRound).visibility = View.VISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.profilePullWiresRound).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.profilePullingWiresRound).visibility = View.GONE
            }
        }
    }

    private fun refreshProfileAndClearClipboard() {
        // Requests fresh profile data, then clears the app clipboard 1000 ms later on the main
        // thread.
        viewModel.refreshProfile()
        postDelayed(Action {
            ClipboardHelper.getInstance(BaseApplication.me).clear()
        }, 1000L)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No menu for my-like or H5-share entries; returning true still reports the menu as
        // handled.
        if (!viewModel.isFromMyLikeFragment() && !viewModel.isFromH5Share()) {
            menuInflater.inflate(R.menu.menu_profile, menu)
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Stores the menu for the matchFlag observer.
        this.menu = menu

        // No match removes both unmatch and shield; type 0 keeps unmatch only; types 1 and 2 keep
        // shield only; any other type keeps both.
        if (match == null) {
            menu?.removeItem(R.id.profile_unmatch)
            menu?.removeItem(R.id.msg_shield)
        } else if (match?.matchingType == 0) {
            menu?.removeItem(R.id.msg_shield)
        } else if (match?.matchingType == 1 ||
            match?.matchingType == 2
        ) {
            menu?.removeItem(R.id.profile_unmatch)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item?.itemId) {
            R.id.profile_report -> {
                viewModel.openReport()
                true
            }
            R.id.profile_unmatch -> {
                // Unmatch needs the user id and throws when it is null, while shield below just
                // skips.
                MatchRepository.getInstance().unMatch(this, viewModel.user.id!!)
                true
            }
            R.id.msg_shield -> {
                viewModel.user.id?.also {
                    MatchRepository.getInstance().shield(this, it)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Does not call super; closing is left to finishWithResult in the view model.
        viewModel.finishWithResult()
        EventTracker.sendModuleClick(pageId(), "e_profile_view_back_button")
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Only the first uri is uploaded; an empty list throws, and androidx toFile throws for a
        // uri whose scheme is not file.
        UserRepository.uploadMedia(uriList[0].toFile())
    }

    override fun onPause() {
        super.onPause()

        // Stops profile audio when the screen leaves the foreground.
        viewModel.onPauseStopAudio()
    }

    /**
     * Page id for tracking; some events above pass the same string directly instead of calling
     * this.
     */
    override fun pageId(): String = "p_profile_view"

}
