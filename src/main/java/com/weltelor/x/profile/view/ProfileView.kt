/*
 * Shows another user's profile, or the current user's own, as one scrolling RecyclerView of
 * heterogeneous rows. bindProfile stores the Profile, calls buildItems to turn it into an ordered
 * list of row models, records where the matchmaker card sits and refreshes the MultiTypeAdapter.
 * Row taps reach the host through optional listener fields, except that note buttons, post rows
 * and the avatar open screens directly. A scroll listener reduces each drag gesture to one
 * direction report and, once per bind, reports when the matchmaker card first scrolls into view.
 * The show* flags are read only inside buildItems, so set them before calling bindProfile.
 */
package com.weltelor.x.profile.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.MyPostAct
import com.weltelor.x.login.user.verity.idcard.alone.WriteMsgAct
import com.weltelor.x.media.MediaPreviewAct
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.profile.verity.IdCardVerityDialogs
import com.weltelor.x.profile.view.adapter.BasicInfoBinder
import com.weltelor.x.profile.view.adapter.EmptySpaceBinder
import com.weltelor.x.profile.view.adapter.EvaluationBinder
import com.weltelor.x.profile.view.adapter.FriendImpressionBinder
import com.weltelor.x.profile.view.adapter.HeaderViewBinder
import com.weltelor.x.profile.view.adapter.LikeMeDelegate
import com.weltelor.x.profile.view.adapter.LikeOrDislikeDelegate
import com.weltelor.x.profile.view.adapter.MatchMakerDelegate
import com.weltelor.x.profile.view.adapter.MyLifeAdapter
import com.weltelor.x.profile.view.adapter.MyLifeGuideDelegate
import com.weltelor.x.profile.view.adapter.MyLifeOtherGuideDelegate
import com.weltelor.x.profile.view.adapter.MyLifeTitleDelegate
import com.weltelor.x.profile.view.adapter.MyVoiceAdapter
import com.weltelor.x.profile.view.adapter.ProfileDivideAdapter
import com.weltelor.x.profile.view.adapter.ProfileIntroDelegate
import com.weltelor.x.profile.view.adapter.ProfilePostAdapter
import com.weltelor.x.profile.view.adapter.ProfileVerifyDelegate
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ActionHelper
import kotlinx.android.synthetic.main.profile_view.view.*
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A RelativeLayout that inflates its own layout and owns the adapter; its click helpers cast
 * context to XAct or Activity, so it must be hosted in such an Activity.
 */
class ProfileView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Inflation comes first because the next init block reads profileRv, which exists only
        // once the layout is attached to this view.
        LayoutInflater.from(context).inflate(R.layout.profile_view, this, true)
    }

    /**
     * One adapter for the whole profile; each row model class is registered below with the binder
     * that draws it.
     */
    var adapter: MultiTypeAdapter
    /**
     * Must be set by bindProfile before openRecommendDetail runs, because reading a lateinit
     * property earlier throws.
     */
    lateinit var profile: Profile//其他人的

    /**
     * Properties declared below this block are initialised after it runs, so it may only capture
     * them inside callbacks that fire later, never read them here.
     */
    init {
        adapter = MultiTypeAdapter()
        adapter.register(ProfileDivideAdapter.Model::class.java, ProfileDivideAdapter())
        adapter.register(EvaluationBinder.Model::class.java, EvaluationBinder())
        adapter.register(EmptySpaceBinder.Model::class.java, EmptySpaceBinder())
        adapter.register(LikeMeDelegate.Model::class.java, LikeMeDelegate())
        // Header callbacks mostly forward to headerInfoClickListener; avatar tap and long press
        // are handled by this view itself.
        adapter.register(HeaderViewBinder.Model::class.java, HeaderViewBinder(
                onAvatarBgEditClick = { imageView ->
                    headerInfoClickListener?.onHeaderImageClick(imageView)
                },
                onNikeClick = {
                    headerInfoClickListener?.onHeaderInfoClick()
                },
                onAvatarClick = { view ->
                    openHeaderImage(view)
                },
                onAvatarLongClick = { view ->
                    logUserId(view)
                },
                onMenuClick = { view ->
                    headerInfoClickListener?.onHeaderMoreClick(view)
                },
                onAvatarEditClick = { view ->
                    // the recommend detail opens unless the listener consumed the long click
                    if (headerInfoClickListener?.onHeaderInfoLongClick(view) != true) {
                        openRecommendDetail(view)
                    }
                },
                onVerityClick = {
                    verityClickListener?.onVerityClick()
                }
        ))
        // The note button logs a click with note_is_special set to 1 when the row's msgTip is null
        // or empty, and 0 otherwise. It opens WriteMsgAct only when showVerityIfNeeded returns
        // false, i.e. when no verification dialog was shown instead.
        adapter.register(BasicInfoBinder.Model::class.java, BasicInfoBinder(
                onClickItem = { view ->
                    infoClickListener?.onInfoClick(view)
                },
                onClickMsg = { model ->
                    EventTracker.sendModuleClick(
                            "p_recommend_view",
                            "e_recommend_note_button",
                            mapOf(
                                    Pair("note_profile_item", "basic"),
                                    Pair("note_is_special", if (model.msgTip.isNullOrEmpty()) 1 else 0)
                            )
                    )
                    if (!IdCardVerityDialogs.showVerityIfNeeded(context as XAct)) {
                        // The intro and media note buttons below follow the same flow but pass
                        // their own second argument (2 and 1) and their own profile-item label.
                        context.startActivity(WriteMsgAct.createIntent(context, 0, model.user))
                        (context as Activity).overridePendingTransition(0, 0)
                    }
                }
        ))
        // Each of the four action buttons maps one to one onto a LikeOrDislikeClickListener
        // method.
        adapter.register(LikeOrDislikeDelegate.Model::class.java, LikeOrDislikeDelegate(
                onLike = {
                    likeOrDislikeClickListener?.onLikeClick()
                },
                onDislike = {
                    likeOrDislikeClickListener?.onDislikeClick()
                },
                onSendFlower = {
                    likeOrDislikeClickListener?.onSuperLikeClick()
                },
                onPullWires = {
                    likeOrDislikeClickListener?.onRewindClick()
                }
        ))
        adapter.register(ProfileIntroDelegate.Model::class.java, ProfileIntroDelegate(
                onClickItem = { imageView ->
                    introduceClickListener?.onIntroduceClick(imageView)
                },
                onClickMsg = { model ->
                    EventTracker.sendModuleClick(
                            "p_recommend_view",
                            "e_recommend_note_button",
                            mapOf(
                                    Pair("note_profile_item", "introduce"),
                                    Pair("note_is_special", if (model.msgTip.isNullOrEmpty()) 1 else 0)
                            )
                    )
                    if (!IdCardVerityDialogs.showVerityIfNeeded(context as XAct)) {
                        context.startActivity(WriteMsgAct.createIntent(context, 2, model.user))
                        (context as Activity).overridePendingTransition(0, 0)
                    }
                }
        ))
        adapter.register(MyLifeGuideDelegate.Model::class.java, MyLifeGuideDelegate(
                onClickItem = {
                    myLifeGuideClickListener?.onMyLifeGuideClick()
                }
        ))
        adapter.register(MyLifeOtherGuideDelegate.Model::class.java, MyLifeOtherGuideDelegate(
                onClickItem = {
                    myLifeGuideClickListener?.onMyLifeGuideClick()
                }
        ))
        // Logs the post click, then opens MyPostAct with the value the post row passes back.
        adapter.register(ProfilePostAdapter.Model::class.java, ProfilePostAdapter(
                onClickItem = { it ->
                    EventTracker.sendModuleClick("p_profile_view", "e_group_profile_mypost")
                    MyPostAct.start(context as Activity, it)
                }
        ))
        adapter.register(MyLifeTitleDelegate.Model::class.java, MyLifeTitleDelegate(
                onClickItem = {
                    myLifeClickListener?.onMyLifeClick()
                }
        ))
        // Media note clicks tag the event with "mylife" plus the media's order, so separate photos
        // log separate labels, and pass that media on to WriteMsgAct.
        adapter.register(MyLifeAdapter.MyLifeModel::class.java, MyLifeAdapter(
                onClickItem = {
                    myLifeClickListener?.onMyLifeClick()
                },
                onClickMsg = { model, userMedia ->
                    EventTracker.sendModuleClick(
                            "p_recommend_view",
                            "e_recommend_note_button",
                            mapOf(
                                    Pair("note_profile_item", "mylife" + userMedia.order),
                                    Pair("note_is_special", if (model.msgTip.isNullOrEmpty()) 1 else 0)
                            )
                    )
                    if (!IdCardVerityDialogs.showVerityIfNeeded(context as XAct)) {
                        context.startActivity(WriteMsgAct.createIntent(context, 1, model.user, userMedia = userMedia))
                        (context as Activity).overridePendingTransition(0, 0)
                    }
                }
        ))
        adapter.register(MatchMakerDelegate.Model::class.java, MatchMakerDelegate(
                onClickMatchMaker = { view ->
                    matchMakerADClickListener?.onMatchMakerAdClick(view)
                }
        ))
        adapter.register(ProfileVerifyDelegate.Model::class.java, ProfileVerifyDelegate())
        adapter.register(FriendImpressionBinder.Model::class.java, FriendImpressionBinder())
        // Add-voice taps go to voiceListener.onStop, delete taps pass the row holder to
        // onVoiceItemClick, and play taps go to onPlay.
        adapter.register(MyVoiceAdapter.MyVoiceModel::class.java, MyVoiceAdapter(
                onClickAddVoice = {
                    voiceListener?.onStop()
                },
                onDeleteVoiceClick = { holder ->
                    voiceListener?.onVoiceItemClick(holder)
                },
                onClickPlayVoice = {
                    voiceListener?.onPlay()
                }
        ))
        // Turns each drag gesture into a single direction report, and watches for the matchmaker
        // card becoming visible.
        profileRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Stored so onScrolled can tell whether the current movement comes from a drag.
                this@ProfileView.newState = newState
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Re-arms direction capture for the next gesture, then sends the direction
                        // captured during this one, if any, and clears it.
                        resetScroll = true
                        scrollUp?.let {
                            profileScroll?.onScrollDirection(it)
                        }
                        scrollUp = null
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        profileScroll?.onScrollStart()
                    }
                }

                // The visibility check runs only on scroll state changes, so a card already
                // visible at bind time is reported at the first change after that.
                val lastVisibleIndex = (profileRv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires onScrollSettled once per bind, the first time the last visible position
                // reaches the card's index. Example: card at index 9, last visible 10, so it fires
                // and the flag goes false.
                if (matchMakerAdGuideIndex != null && lastVisibleIndex >= matchMakerAdGuideIndex!! && firstVisibilityOfMatchMakerAdGuide) {
                    firstVisibilityOfMatchMakerAdGuide = false
                    profileScroll?.onScrollSettled()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only the first onScrolled after a drag begins decides the direction. With dy =
                // 14 scrollUp becomes true; with dy = 0 it becomes null and nothing is reported
                // for that gesture.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && resetScroll) {
                    scrollUp = when {
                        dy > 0 -> true
                        dy < 0 -> false
                        else -> null
                    }
                    // Locks the choice until the next idle state, so later deltas, including any
                    // fling, cannot change it.
                    resetScroll = false
                }
            }
        })
        // Set only after every binder is registered, since the adapter can only draw model types
        // it knows.
        profileRv.adapter = adapter
    }

    /**
     * All listeners are optional; a null listener makes the matching tap do nothing.
     */
    var headerInfoClickListener: HeaderInfoClickListener? = null
    var infoClickListener: InfoClickListener? = null
    var introduceClickListener: IntroduceClickListener? = null
    var voiceListener: VoiceListener? = null
    var myLifeGuideClickListener: MyLifeGuideClickListener? = null
    var likeOrDislikeClickListener: LikeOrDislikeClickListener? = null
    var myLifeClickListener: MyLifeClickListener? = null
    var matchMakerADClickListener: MatchMakerADClickListener? = null
    var verityClickListener: VerityClickListener? = null

    /**
     * Receives the drag start, the per-gesture direction and the one-time matchmaker visibility
     * event.
     */
    var profileScroll: ProfileScrollListener? = null

    /**
     * This mirrors the last scroll state.
     */
    var newState: Int = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Direction of the current gesture: true for positive dy, false for negative, null while
     * unknown or already reported.
     */
    var scrollUp: Boolean? = null
    /**
     * True while the next dragging onScrolled may still capture a direction.
     */
    var resetScroll = true
    /**
     * Adapter position of the matchmaker card, or null when the current item list has none;
     * recomputed on every bind.
     */
    var matchMakerAdGuideIndex: Int? = null
    /**
     * Reset to true by every bind so the visibility event can fire once for each bound profile.
     */
    var firstVisibilityOfMatchMakerAdGuide: Boolean = true

    /**
     * Despite its name, this flag decides whether the matchmaker card is added in buildItems.
     */
    var showMyLifeGuide: Boolean = true
    var showMatchMakerAd: Boolean = false
    var showGenderTip = false
    var showAdvancedActions: Boolean = false
    /**
     * Set only through bindProfile and passed to the basic-info row.
     */
    private var showBasicNote: Boolean = false
    /**
     * Recomputed on each build; null unless the profile asks for a note.
     */
    var tipMsg: String? = null

    /**
     * Reads the header model from the view's tag; when there is no header image the tap does
     * nothing. Otherwise the listener is told first, then the single-image preview opens.
     */
    private fun openHeaderImage(view: View) {
        val model = view.getTag(R.id.view_model) as HeaderViewBinder.Model
        val headerImage = UserUtils.getHeaderImage(model.user)
        if (headerImage != null) {
            headerInfoClickListener?.onHeaderTagClick(view)
            MediaPreviewAct.startSingle(context as XAct, headerImage, false)
        }
    }

    /**
     * Long press on the avatar shows the user's id in a toast; the result is always true.
     */
    private fun logUserId(view: View): Boolean {
        val model = view.getTag(R.id.view_model) as HeaderViewBinder.Model
        ToastUtil.showShortToast("userId:${model.user.id}")
        return true
    }

    /**
     * Input to bindProfile: other is the user shown, me is optional and used only for the blocked
     * check, audit goes to several rows, and the two flags control the header menu and the note
     * hint.
     */
    data class Profile(
            var other: User,
            var me: User? = null,
            var audit: AuditResp? = null,
            var showMenu: Boolean = false,
            var showNote: Boolean = false
    )

    @SuppressLint("CheckResult")
    private fun openRecommendDetail(view: View) {
        /**
         * Uses the bound profile's other user rather than the tapped row's model, so the two must
         * match.
         */
        ActionHelper().openRecommendDetail(
                context as XAct,
                profile.other,
                false,
                "p_recommend_view"
        )
    }

    /**
     * Rows are added top to bottom in a fixed order: header, optional like-me hint, basic info,
     * voice, friend impressions, posts, matchmaker verification and evaluation, media or its
     * guide, introduction, matchmaker card, then a bottom spacer with optional actions. Most
     * sections start with a divider, except the matchmaker evaluation and the card.
     */
    private fun buildItems(profile: Profile): ArrayList<Any> {
        val other = profile.other
        val me = profile.me
        val audit = profile.audit
        val isMe = UserUtils.isMe(other)
        val showMenu = profile.showMenu
        val items = ArrayList<Any>()
        items.add(HeaderViewBinder.Model(profile.other, showMenu, audit, showAdvancedActions))
        items.add(ProfileDivideAdapter.Model())
        // Needs both the per-user check and the showGenderTip flag; the pronoun passed on is the
        // male one for male users and the female one otherwise.
        if (UserUtils.needsGenderTip(profile.other) && showGenderTip) { //需要显示对我的好感度
            val gender = if (UserUtils.isMale(profile.other)) "他" else "她"
            items.add(LikeMeDelegate.Model(gender))
            items.add(ProfileDivideAdapter.Model())
        }

        // For male users the female pronoun in the status hint is swapped for the male one; null
        // stays null through the safe call.
        tipMsg = if (profile.showNote) {
            var s = buildStatusHint(other)
            if (UserUtils.isMale(other)) {
                s = s?.replace("她", "他")
            }
            s
        } else {
            null
        }

        items.add(BasicInfoBinder.Model(other, audit, showBasicNote, tipMsg))
        // Media and intro rows receive only whether a tip exists (null or an empty string), never
        // the tip text itself.
        val msgTip = if (tipMsg == null) {
            null
        } else {
            ""
        }

        // Voice appears on one's own profile even without a recording, so it can be added there.
        if (UserUtils.isMe(other) || UserUtils.hasVoice(other)) {
            items.add(ProfileDivideAdapter.Model())
            items.add(MyVoiceAdapter.MyVoiceModel(other, audit))
        }
        val evaluation = other.singles?.evaluation
        // Friend impressions show whenever evaluation is non-empty; on one's own profile they also
        // show with an empty evaluation, as long as singles is non-null.
        if (!evaluation.isNullOrEmpty()) {
            items.add(ProfileDivideAdapter.Model())
            items.add(FriendImpressionBinder.Model(other))
        } else if (isMe) {
            if (other.singles != null) {
                items.add(ProfileDivideAdapter.Model())
                items.add(FriendImpressionBinder.Model(other))
            }
        }
        val postImage = other.postImage
        // Assumes other.id is non-null whenever posts exist, since it is forced and converted to
        // Long.
        if (postImage != null && postImage.isNotEmpty()) {
            items.add(ProfileDivideAdapter.Model())
            items.add(ProfilePostAdapter.Model(other.id!!.toLong(), postImage))
        }
        val verifyResult = other.matchmaker?.verifyResult
        if (!verifyResult.isNullOrEmpty()) {
            items.add(ProfileDivideAdapter.Model())
            items.add(ProfileVerifyDelegate.Model(other))
        }
        val matchmakerEvaluation = other.matchmaker?.evaluation
        if (!matchmakerEvaluation.isNullOrEmpty()) {
            // Added with no divider, so it sits directly under the verification row or whatever
            // precedes it.
            items.add(EvaluationBinder.Model(matchmakerEvaluation))
        }

        // An own profile with no media gets the guide row instead of media; other profiles always
        // go through addMediaItems, which adds nothing for an empty list.
        if (isMe) {
            if (other.medias.isNullOrEmpty()) {
                items.add(ProfileDivideAdapter.Model())
                items.add(MyLifeGuideDelegate.Model(other))
            } else {
                addMediaItems(profile, items, msgTip)
            }
        } else {
            addMediaItems(profile, items, msgTip)
            // The guide is for other profiles only: it needs the ad flag, no displayable media for
            // the current user and at least one for the viewed user.
            if (showMatchMakerAd && UserUtils.getDisplayMedias(UserRepository.getCurrentUser()).size == 0 && UserUtils.getDisplayMedias(other).size > 0) {
                items.add(MyLifeOtherGuideDelegate.Model(other))
            }
        }

        if (UserUtils.getIntroduction(other) != null) {
            items.add(ProfileDivideAdapter.Model())
            items.add(ProfileIntroDelegate.Model(other, audit, msgTip))
        }
        // Skipped on one's own profile and whenever isBlockedBy(me) returns true; bindProfile
        // looks for this row's position afterwards.
        if (!isMe && !UserUtils.isBlockedBy(me) && showMyLifeGuide) {
            items.add(MatchMakerDelegate.Model(other))
        }
        // The bottom spacing differs by case, and the like/dislike bar shows only for other users
        // with advanced actions on and likes not locked.
        if (isMe) {
            items.add(EmptySpaceBinder.Model(26, 1))
        } else {
            if (showAdvancedActions) {
                if (!UserUtils.isLikeLocked(other)) {
                    items.add(EmptySpaceBinder.Model(35, 1))
                    items.add(LikeOrDislikeDelegate.Model(other))
                    items.add(EmptySpaceBinder.Model(30, 1))
                } else {
                    items.add(EmptySpaceBinder.Model(110, 1))
                }
            } else {
                items.add(EmptySpaceBinder.Model(110, 1))
            }

        }
        return items
    }

    /**
     * These setters only store the flag; nothing changes on screen until the next bindProfile.
     */
    fun showMyLifeGuide(showMyLifeGuide: Boolean) {
        this.showMyLifeGuide = showMyLifeGuide
    }

    fun showMatchMakerAd(showMatchMakerAd: Boolean) {
        this.showMatchMakerAd = showMatchMakerAd
    }

    fun showGenderTip(showGenderTip: Boolean) {
        this.showGenderTip = showGenderTip
    }

    fun showAdvancedActions(showAdvancedActions: Boolean) {
        this.showAdvancedActions = showAdvancedActions
    }

    /**
     * Adds a divider and title before the first media, then one row per media for indices 0 to 9.
     * With 12 medias that is a title plus 10 rows, and each row still gets the full 12-item list.
     */
    private fun addMediaItems(profile: Profile, items: ArrayList<Any>, msgTip: String? = null) {
        profile.other.medias?.forEachIndexed { index, userMedia ->
            if (index == 0) {
                items.add(ProfileDivideAdapter.Model())
                items.add(MyLifeTitleDelegate.Model(profile.other, profile.audit))
            }
            if (index <= 9) {
                items.add(
                        MyLifeAdapter.MyLifeModel(
                                profile.other,
                                userMedia,
                                isMe = UserUtils.isMe(profile.other),
                                msgTip = msgTip,
                                userMediaList = profile.other.medias
                        )
                )
            }
        }
    }

    /**
     * Rebuilds the full item list from scratch and resets the matchmaker tracking before
     * refreshing, so a previous profile's position or fired flag never carries over.
     */
    fun bindProfile(profile: Profile, showBasicNote: Boolean = false) {
        this.profile = profile
        this.showBasicNote = showBasicNote
        adapter.items = buildItems(profile)
        // Cleared first so the index stays null when the new list has no matchmaker card; if there
        // were several, the last one would win.
        matchMakerAdGuideIndex = null
        adapter.items.forEachIndexed { index, any ->
            if (any is MatchMakerDelegate.Model) {
                matchMakerAdGuideIndex = index
            }
        }
        firstVisibilityOfMatchMakerAdGuide = true
        // Full refresh, because the new list is not compared against the old one.
        adapter.notifyDataSetChanged()
    }

    /**
     * Every method has a default, so hosts override only what they need. The default long-click
     * result of false makes an avatar edit tap open the recommend detail.
     */
    interface HeaderInfoClickListener {
        fun onHeaderInfoClick() {}
        fun onHeaderInfoLongClick(view: View) = false
        fun onHeaderImageClick(view: View) {}
        fun onHeaderTagClick(view: View) {}
        fun onHeaderMoreClick(view: View) {}
    }

    interface IntroduceClickListener {
        fun onIntroduceClick(view: View)
    }

    interface VerityClickListener {
        fun onVerityClick()
    }

    interface InfoClickListener {
        fun onInfoClick(view: View)
    }

    interface VoiceListener {
        fun onVoiceItemClick(holder: MyVoiceAdapter.MyVoiceHolder) {}
        fun onPlay() {}
        fun onStop() {}
    }

    interface MyLifeGuideClickListener {
        fun onMyLifeGuideClick()
    }

    interface LikeOrDislikeClickListener {
        fun onLikeClick()
        fun onDislikeClick()
        fun onSuperLikeClick()
        fun onRewindClick()
    }

    interface MyLifeClickListener {
        fun onMyLifeClick()
    }


    interface MatchMakerADClickListener {
        fun onMatchMakerAdClick(view: View)
    }

    /**
     * onScrollStart fires on each drag, onScrollDirection at most once per gesture when the view
     * goes idle, and onScrollSettled at most once per bind.
     */
    interface ProfileScrollListener {
        fun onScrollSettled()
        fun onScrollDirection(up: Boolean)
        fun onScrollStart()
    }
}
