/*
 * Drives a swipe-card recommendation screen. It fetches batches of cards from RecommendRepo,
 * shares load state, counters and swipe requests through LiveData, and handles each swipe by
 * posting the relation and sometimes reloading. In loadCards, LOADING is posted on subscribe,
 * counters are copied from the response, and users are wrapped as cards, with a pending say-hello
 * user moved to the front, before CONTENT is posted with the list. onCardSwiped lowers the
 * counters, and the raised swipedCount then decides shouldShowLimitDialog, which gates
 * handleSwipeType and checkSwipeLimit. recommendViewModel is lateinit and must be assigned before
 * any path that reaches it.
 */
package com.weltelor.x.main.recommends.recommend

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import androidx.collection.arrayMapOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.audio.AudioPlayer
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.canUseMatchMaker
import com.weltelor.x.db.user.profile.isIdCardVerified
import com.weltelor.x.db.user.profile.isMale
import com.weltelor.x.db.user.profile.isVip
import com.weltelor.x.db.user.profile.requiresVip
import com.weltelor.x.like.repository.LikeRepository
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.main.recommends.RecommendViewModel
import com.weltelor.x.main.recommends.recommend.RecommendSwipeAdapter.SwipeCardItemData
import com.weltelor.x.main.recommends.recommend.RecommendSwipeAdapter.UserCardModel
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeDirection
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.message.data.ClientIdGenerator
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.api.body.SuggestResp
import com.weltelor.x.network.api.body.isVerified
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.notification.leavenote.LeaveNoteDialog
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.RecommendRepo
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.MatchInfo
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.app.utils.TimeUtils
import com.weltelor.app.utils.ifAllNotNull
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.x.utils.image.singleShot
import com.weltelor.vip.MVipBuyAct
import com.weltelor.vip.VipPurchaseDialog
import com.weltelor.x.wallet.data.SendGift
import com.weltelor.x.wallet.dialog.RechargeCoinDialog2
import com.weltelor.x.wallet.repository.GiftRepository
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.TextHelper
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.DatePreference
import com.garvolia.common.android.j.prefs.StringPreference
import io.reactivex.functions.Consumer
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Holds state for one recommendation screen; xvm is only passed on to BaseViewModel.
 */
class SuggestViewModel constructor(xvm: SharedViewModel) : BaseViewModel(xvm) {
    companion object {
        /**
         * Matched against cardsSource: on a match with a non-empty batch the card count goes to
         * mainVm, and relations for such cards are posted with source 3 instead of 0.
         */
        private const val FIRST_DAY_SOURCE = "firstDayMatchRecommend"

        const val REFRESH_INTERVAL_MS = 600L

        /**
         * Swipe count at which an unverified male user hits the limit in shouldShowLimitDialog.
         */
        const val MIN_CARD_LIMIT = 10

        /**
         * Swipe count at which an unverified user who is not male hits the limit.
         */
        const val MAX_CARD_LIMIT = 20
    }

    /**
     * Accessed on responses, swipes, refreshes and limit checks; touching it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var recommendViewModel: RecommendViewModel

    /**
     * Searched by stopGuideAnimation for guide_lottie; while null, only the audio is stopped.
     */
    var rootView: View? = null

    enum class LoadState {
        LOADING, CONTENT, DEPLETE, STRICT, NET_ERROR
    }

    /**
     * Compared with true, so null acts like false; shouldRefreshCards resets it after it reports
     * scene 6 or 4.
     */
    var hasSkippedFirstRecommend: Boolean? = false

    val userLiveData = UserRepository.getCurrentUserLiveData()

    /**
     * Only CONTENT carries a payload, the MutableList of cards; every other state carries null.
     * loadCards reads first to skip a new request, and hasCardForUser casts second.
     */
    val loadStateLiveData = MutableLiveData<Pair<LoadState, Any?>>()

    val matchedUserLiveData = MutableLiveData<User>()

    /**
     * Size of the last loaded list, 0 after a failed load, lowered by one per swipe.
     */
    var cardCountLiveData = MutableLiveData<Long>()

    /**
     * Written with value, not postValue, in handleSwipeType, so those writes must happen on the
     * main thread.
     */
    val swipeModelLiveData = MutableLiveData<SwipeModel>()

    var isSwipeLocked = false

    val showFlowerGuideLiveData = MutableLiveData<Unit>()

    /**
     * Posted on every refreshCards call, whether or not a load starts.
     */
    private val showToastLiveData = MutableLiveData<Unit>()

    var recommendType = 1


    var guideSwitch = BooleanPreference("ENABLE_SHOW_NEW_SWIPE_GUIDE", true)

    var guideAnimatorDate = DatePreference("show_see_guide_animator_date2", Date(0))

    /**
     * Holds "<millis>:<count>" for today's run of consecutive dislikes; a count of -1 means the
     * five-dislike event already fired that day.
     */
    private val dislikeDialogConfig = StringPreference("female_dislike_dialog", null)

    /**
     * Remaining cards: set from the response's currentNum, lowered per swipe, set to 0 when a load
     * fails.
     */
    val remainingNumLiveData = MutableLiveData<Int>()

    /**
     * Receives the flower receiver's user id after a gift succeeds, not a card count.
     */
    val currentNumLiveData = MutableLiveData<Long>()


    /**
     * 已滑卡总个数
     */
    var swipedCount = 0


    /**
     * 剩余卡总个数
     */
    var currentNum = 20


    var recommendBaseLimit = 20

    /**
     * Becomes true after the first say-hello toast, so the toast is shown once per stored
     * preference.
     */
    private val firstSayHelloToast = BooleanPreference("SuggestFragment.showFirstSayHelloToast", false)

    /**
     * 0 until the first response; also set by handleSwipeType, which restarts the five-minute
     * window in shouldRefreshCards.
     */
    private var lastRequestTime = 0L

    @SuppressLint("CheckResult")
    fun loadCards(requestId: String? = null, byUserId: String? = null) {
        if (loadStateLiveData.value?.first == LoadState.LOADING) return
        // The targeted request is used only when both ids are non-empty; otherwise general
        // suggestions are fetched.
        val requester = if (requestId.isNullOrEmpty() || byUserId.isNullOrEmpty())
            RecommendRepo.getSuggestions()
        else RecommendRepo.getSuggestionsFor(requestId, byUserId)
        // LOADING is posted when subscribing, so the guard above sees it once the post is
        // delivered.
        requester.doOnSubscribe { c -> loadStateLiveData.postValue(Pair(LoadState.LOADING, null)) }
            .doOnNext {
                remainingNumLiveData.postValue(it.currentNum)
                swipedCount = it.swipedNum
                currentNum = it.currentNum
                recommendBaseLimit = it.recommendBaseLimitCardsNum
                RecommendRepo.loadSize = it.recommendMyLifeLimitCardsNum

                // Stamped for each response, so shouldRefreshCards measures five minutes from the
                // last successful fetch.
                lastRequestTime = System.currentTimeMillis()
                handleCardsSource(it)
            }
            .map {
                it.cards?.map { user ->
                    SwipeCardItemData(0, UserCardModel(user, false), null, it.cardsSource)
                }?.toMutableList()?.apply {
                    insertSayHelloCard(this)
                }!!
            }
            .subscribe({
                // CONTENT carries the same list that hasCardForUser later searches for a matched
                // user id.
                cardCountLiveData.postValue(it.size.toLong())
                loadStateLiveData.postValue(Pair(LoadState.CONTENT, it))
            }, { t: Throwable ->
                cardCountLiveData.postValue(0L)
                resetCurrentNum()
                // Error codes map to states, e.g. -5002 gives DEPLETE and -5001 gives STRICT. Any
                // other code, and failures without a code, give NET_ERROR.
                ErrorHandler2.dispatch(t, { code, message ->
                    when (code) {
                        -5002 -> loadStateLiveData.postValue(Pair(LoadState.DEPLETE, null))
                        -5001 -> loadStateLiveData.postValue(Pair(LoadState.STRICT, null))
                        else -> loadStateLiveData.postValue(Pair(LoadState.NET_ERROR, null))
                    }
                }, { errType, errMsg -> loadStateLiveData.postValue(Pair(LoadState.NET_ERROR, null)) })
            })
    }

    private fun handleCardsSource(suggestResp: SuggestResp) {
        // Elvis binds tighter than >, so this reads (size ?: 0) > 0: a null or empty card list
        // never posts.
        if (suggestResp.cards?.size ?: 0 > 0 && FIRST_DAY_SOURCE == suggestResp.cardsSource) {
            recommendViewModel.mainVm.swipedNumLiveData.postValue(suggestResp.cards?.size)
        }
    }


    /**
     * 待打招呼的用户:移除列表中该用户已有的卡片,放到第一张
     */

    private fun insertSayHelloCard(list: MutableList<SwipeCardItemData>) {
        // With no pending user, or an empty list, nothing changes and the pending user waits for
        // the next batch.
        if (pendingSayHelloUser == null) return
        if (list.size == 0) return
        val size = list.size
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val id = iterator.next().userCardModel?.user?.id
            // Removes every card for that id, so duplicates all go and the list can shrink by more
            // than one.
            if (id == pendingSayHelloUser!!.id) iterator.remove()
        }
        if (size == list.size) { //如果没删除卡片，就删除第一张，保持数量
            list.removeAt(0)
        }
        // Example: ten cards holding the user at index 4 give nine after removal, then ten with
        // the user first; without a match the first card is dropped instead.
        list.add(0, SwipeCardItemData(0, UserCardModel(pendingSayHelloUser!!, false)))
        // Cleared so the user is put first in only one batch.
        pendingSayHelloUser = null
    }

    /**
     * 卡片被滑过后更新计数、处理关系,并在需要时加载更多卡片
     */
    @SuppressLint("CheckResult")
    fun onCardSwiped(item: SwipeCardItemData, swipedPosition: Long, swipeModel: SwipeModel, guidePosition: Long, users: List<SwipeCardItemData>?) {
        // Both counters drop for every swiped card, including cards that are not user cards.
        decrementCardCount()
        decrementCurrentNum()
        val callback = {
            //这里判断是否需要加载更多卡片
            if (swipedPosition + 1L == guidePosition) {
                loadCards()
            }
        }
        // For non-user cards, or user cards without a user, the callback never runs, so they
        // never trigger a load.
        if (item.isUserCard()) {
            val user = item.userCardModel?.user
            if (user != null) {
                // Kept so showFirstSayHelloToast can choose the pronoun for this user.
                swipeTargetUser = user
                if (swipeModel.isRequestNet) {
                    //这时候，处理关系
                    if (swipeModel.relationType == 5) {
                        showMessageRes(R.string.match_maker_call)
                    }
                    // Sends source 3 for first-day cards and 0 otherwise, the two values that
                    // onPostRelation ignores.
                    RelationshipRepository.postRelation(swipeModel.relationType, user, if (FIRST_DAY_SOURCE == item.cardsSource) {
                        3
                    } else {
                        0
                    })
                        .subscribe({
                            // A match goes to matchedUserLiveData, any other result to
                            // swipeResult; the callback runs on success and on failure, so the
                            // reload check happens either way.
                            if (it.isMatching) {
                                matchedUserLiveData.postValue(user)
                            } else {
                                recommendViewModel.swipeResult.postValue(Triple(user, swipeModel, it))
                            }
                            callback()
                        }, {
                            callback()
                        })
                } else {
                    // Without a network request the reload check runs at once.
                    callback()
                }
            }
        }
        // Runs for any card type, user or not.
        if (swipeModel.relationType == 17)
            showFirstSayHelloToast()


        updateFirstDayCounter(swipeModel.relationType)
    }

    private fun updateFirstDayCounter(relationType: Int) {
        // Only users who are not male are counted.
        if (UserRepository.currentUser.isMale()) return
        var time = 0L
        var dislikeCount = 0
        // A missing or unparsable value leaves time 0 or the count 0, which starts a fresh day.
        dislikeDialogConfig.get()?.let {
            try {
                val strings = it.split(":")
                time = strings[0].toLong()
                dislikeCount = strings[1].toInt()
            } catch (e: Exception) {
                // 格式异常时次数按 0 计
            }
        }
        val isToday = DateUtils.isToday(time)
        // After the event fired today, nothing is counted or stored until the date changes.
        if (isToday && dislikeCount == -1) return

        // Only dislikes count; any other relation stores "now:0", so the count tracks consecutive
        // dislikes.
        if (relationType == 3) {
            if (isToday) {
                dislikeCount += 1
                // Example: stored "T:4" today plus a dislike gives 5, so Pair(2, null) is posted
                // and "T:-1" saved, keeping the original time T.
                if (dislikeCount == 5) {
                    dislikeCount = -1
                    recommendViewModel.pairLiveData.postValue(Pair(2, null))

                }
                dislikeDialogConfig.set("$time:$dislikeCount")

            } else {
                // The first dislike on a new day starts the count at 1 with the current time.
                dislikeDialogConfig.set(System.currentTimeMillis().toString() + ":1")
            }
        } else {
            dislikeDialogConfig.set(System.currentTimeMillis().toString() + ":0")
        }
    }


    private fun decrementCardCount() {
        // Null stays null, so nothing is counted before the first load result.
        cardCountLiveData.value?.let {
            cardCountLiveData.postValue(it.minus(1))
        }
    }

    /**
     * 以下状态不刷新:
     * 1.滑卡被锁定 2.距上次请求不足5分钟,且正在加载或已有卡片
     */

    fun refreshCards() {
        // When locked, shouldRefreshCards is skipped, so neither a load nor a tracking event
        // happens; the lock is cleared either way, so the next call can load.
        if (!recommendViewModel.mainVm.isSwipeLocked && shouldRefreshCards()) {
            loadCards()
        }
        recommendViewModel.mainVm.isSwipeLocked = false
        showToastLiveData.postValue(Unit)


    }

    private fun shouldRefreshCards(): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // More than five minutes since lastRequestTime always loads. The scene is 1 when no
        // response has arrived yet, 6 after a skip, 5 otherwise.
        if (currentTimeMillis > lastRequestTime + TimeUnit.MINUTES.toMillis(5)) {
            if (lastRequestTime == 0L) {
                // 首次刷新
                EventTracker.sendUserBehaviorComplement(
                    "",
                    "e_get_recommend_card_time",
                    arrayMapOf<String, Any>(
                        "get_recommend_card_time_scene" to 1,
                        "app_status" to 1
                    )
                )
            } else if (hasSkippedFirstRecommend == true) {
                hasSkippedFirstRecommend = false
                // 主动跳过，并且已刷新
                EventTracker.sendUserBehaviorComplement(
                    "",
                    "e_get_recommend_card_time",
                    arrayMapOf<String, Any>(
                        "get_recommend_card_time_scene" to 6,
                        "app_status" to 1
                    )
                )

            } else {
                EventTracker.sendUserBehaviorComplement(
                    "",
                    "e_get_recommend_card_time",
                    arrayMapOf<String, Any>(
                        "get_recommend_card_time_scene" to 5,
                        "app_status" to 1
                    )
                )
            }
            return true
        }
        // Within the window, LOADING and CONTENT send nothing and return false; any other state,
        // including no state yet, sends scene 4 or 3 and returns true.
        when (loadStateLiveData.value?.first) {
            LoadState.LOADING, LoadState.CONTENT -> {
            }
            else -> {
                if (hasSkippedFirstRecommend == true) {
                    hasSkippedFirstRecommend = false
                    // 主动跳过，并且已刷新
                    EventTracker.sendUserBehaviorComplement(
                        "",
                        "e_get_recommend_card_time",
                        arrayMapOf<String, Any>(
                            "get_recommend_card_time_scene" to 4,
                            "app_status" to 1
                        )
                    )
                } else {
                    EventTracker.sendUserBehaviorComplement(
                        "",
                        "e_get_recommend_card_time",
                        arrayMapOf<String, Any>(
                            "get_recommend_card_time_scene" to 3,
                            "app_status" to 1
                        )
                    )
                }
            }
        }
        return loadStateLiveData.value?.first != LoadState.LOADING && loadStateLiveData.value?.first != LoadState.CONTENT
    }

    /**
     * Unlike refreshCards, this ignores the swipe lock.
     */
    fun loadCardsIfNeeded() {
        if (shouldRefreshCards()) {
            loadCards()
        }
    }

    @SuppressLint("CheckResult")
    fun onSendFlowerClick(act: BaseActivity) {
        // Unverified users are sent to verification first; a reached swipe limit also stops here.
        if (checkAndShowVip(act, true)) return
        if (WalletRepository.getChargingStandard() == null) {
            // The pricing is fetched once if not cached, then sendFlower runs on the main thread;
            // a failure only goes to ChargingErrorHandler.
            WalletRepository.fetchChargingStandard().compose(RxUtils.ioMainTransformer())
                .subscribe(
                    {
                        sendFlower(act)
                    },
                    ChargingErrorHandler
                )
        } else {
            sendFlower(act)
        }
    }

    fun onLeaveNoteClick(act: BaseActivity) {
        // Unverified users go to ID-card verification with "FROM_MAIN_DIALOG"; verified users get
        // the note dialog for currentUser.
        if (!isVerified()) {
            act.startActivity(
                AloneIdCardVerityAct.createIntent(
                    act,
                    "FROM_MAIN_DIALOG"
                )
            )
            act.overridePendingTransition(0, R.anim.fade_in)
        } else {
            LeaveNoteDialog(act, currentUser).show2()
        }
    }


    @SuppressLint("CheckResult")
    private fun sendFlower(activity: BaseActivity) {
        // Nothing happens unless both the balance and flowerPerCost are known.
        if (WalletRepository.getBalanceLiveData().value != null) {
            WalletRepository.getChargingStandard().takeIf { it?.flowerPerCost != null }?.let {
                WalletRepository.getChargingStandard()!!.flowerPerCost.let {
                    // Example: balance 5 and cost 10 opens RechargeCoinDialog2 with the cost;
                    // balance 10 sends the gift.
                    if (WalletRepository.getBalanceLiveData().value!! >= it) {
                        GiftRepository.sendGift(SendGift(currentUser?.id, 0)).subscribe({
                            currentNumLiveData.postValue(currentUser?.id)
                            // A local flower_new message is saved as already read, with a fresh
                            // client id.
                            val msg = Message(
                                clientID = ClientIdGenerator.nextClientId(),
                                createdTime = TimeUtils.now(),
                                msgType = "flower_new",
                                receiverID = currentUser?.id,
                                senderID = UserRepository.currentUser?.id,
                                isBeRead = true,
                                status = Message.MESSAGE_STATUS_NORMAL
                            )
                            MessagesRepository.getInstance().saveMessageAsync(msg)
                        }, SendGiftErrorHandler)
                    } else {
                        RechargeCoinDialog2(activity, it, 1).show2()
                    }
                }
            }
        }
    }

    fun handleSwipeType(swipeType: Int, activity: BaseActivity? = null) {

        // Called without an activity, so only the swipe-limit check can stop it here.
        if (checkAndShowVip()) return

        // The card user becomes the swipe target, and the time is stamped so a refresh within five
        // minutes will not reload.
        swipeTargetUser = currentUser

        val userInfo = userLiveData.value
        lastRequestTime = System.currentTimeMillis()
        when (swipeType) {
            5 -> {
                // Matchmaker users who may use it get the VIP dialog when the card user requires
                // VIP, otherwise a type-5 swipe; VIP users request a match maker with 1; others
                // open the VIP purchase screen with 2.
                if (userInfo.canUseMatchMaker()) {
                    if (currentUser.requiresVip()) {
                        activity?.let {
                            VipPurchaseDialog(it, 0, 0, 1, currentUser) {
                                // After purchase, the user is kept so the next loaded batch shows
                                // them first.
                                markSayHelloPending()
                            }.show()
                        }
                    } else {
                        swipeModelLiveData.value = SwipeModel(1, 5, true)
                    }
                } else if (userInfo.isVip()) {
                    ifAllNotNull(currentUser, userInfo) { first, second ->
                        recommendViewModel.requestMatchMaker(first, second, 1)
                    }
                } else {
                    startActivity(MVipBuyAct.createIntent(App.me, 2))
                }
            }
            17, 21 -> {
                // Types 17 and 21 always swipe right.
                swipeModelLiveData.value = SwipeModel(SwipeDirection.RIGHT, swipeType, false)
            }
            else -> {
                // Type 3 swipes left; every other type swipes right.
                swipeModelLiveData.value = SwipeModel(if (swipeType == 3) SwipeDirection.LEFT else SwipeDirection.RIGHT, swipeType, true)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun onUserMatched(matchedUserId: Long) {

        // Reloads only when a card for the matched user is in the current CONTENT list.
        if (hasCardForUser(matchedUserId)) {
            loadCards()
        }
    }

    fun onPostRelation(postRelationEvent: MatchInfo) {
        // Sources 0 and 3 are the values onCardSwiped posts, so only other sources can reload.
        if (postRelationEvent.source != 0 && postRelationEvent.source != 3) {
            postRelationEvent.otherUserId?.let {
                onUserMatched(it)
            }
        }
    }

    private fun hasCardForUser(userId: Long): Boolean {
        // Any state other than CONTENT means no card, and false is returned.
        if (loadStateLiveData.value?.first == LoadState.CONTENT) {
            // This cast relies on CONTENT always being posted with the card list, as in loadCards.
            // Only user cards count as a match.
            return loadStateLiveData.value?.second.let {
                (it as MutableList<SwipeCardItemData>).firstOrNull { item ->
                    val id = item.userCardModel?.user?.id
                    item.isUserCard() && id != null && id == userId
                } != null
            }
        }
        return false
    }

    /**
     * Returns true when the action was taken over: verification comes first and only for flowers,
     * then the swipe limit, which posts a clear event.
     */
    fun checkAndShowVip(activity: BaseActivity? = null, showFlowerDialog: Boolean = false): Boolean {
        if (showFlowerDialog && !isVerified()) {
            // 未认证时先跳转身份认证
            ifAllNotNull(activity, currentUser, SendFlowerAction)
            return true
        }
        if (shouldShowLimitDialog()) {
            recommendViewModel.postClearEvent()
            return true
        }
        return false
    }


    /**
     * Unlike the leave-note path, passes the user to verification with "FROM_SEND_FLOWER".
     */
    object SendFlowerAction : Function2<BaseActivity, User, Unit> {
        override fun invoke(activity: BaseActivity, user: User) {
            activity.startActivity(
                AloneIdCardVerityAct.createIntent(
                    activity,
                    "FROM_SEND_FLOWER",
                    user
                )
            )
            activity.overridePendingTransition(0, R.anim.fade_in)
        }
    }


    fun isNotVerified() = !isVerified()

    /**
     * Either an ID-card check on the user or a successful face verification is enough.
     */
    fun isVerified() = userLiveData.value.isIdCardVerified() || FaceVerifyRepository.getVerifyResultLiveData().value.isVerified()

    /**
     * VIP users request a match maker with 2, while handleSwipeType uses 1; other users open the
     * purchase screen with source 4.
     */
    fun openVip(activity: Activity) {
        if (userLiveData.value.isVip()) {
            ifAllNotNull(currentUser, userLiveData.value) { first, second ->
                recommendViewModel.requestMatchMaker(first, second, 2)
            }
        } else {
            activity.startActivity(MVipBuyAct.createIntent(activity, 4))
        }
    }

    private fun showFirstSayHelloToast() {
        // The preference defaults to false, so the get is never null; the pronoun comes from
        // swipeTargetUser.
        if (!firstSayHelloToast.get()!!) {
            val toastText = TextHelper.getFormattedString(
                R.string.first_say_hello_toast,
                if (swipeTargetUser.isMale()) "他" else "她"
            )
            ToastUtil.showLongToast(toastText)
            firstSayHelloToast.set(true)
        }
    }

    /**
     * Null counts become 0, and the unread Long is narrowed to Int.
     */
    object PairMapper : (Long?, Int?) -> Pair<Int, Int> {
        override fun invoke(notReadCount: Long?, allCount: Int?): Pair<Int, Int> {
            return Pair<Int, Int>(notReadCount?.toInt() ?: 0, allCount ?: 0)
        }

    }

    /**
     * Pairs unread and total received likes through PairMapper.
     */
    fun getLikeCountLiveData(): LiveData<Pair<Int, Int>> = combineLatest(
        LikeRepository.unreadReceivedLikeCount, LikeRepository.receivedLikeCountLive, PairMapper
    ).singleShot()

    @SuppressLint("CheckResult")
    fun checkSwipeLimit(activity: BaseActivity, swipeModel: SwipeModel): Boolean {
        if (checkAndShowVip()) return false
        if (currentUser.requiresVip()) {

            // The VIP dialog opens after 200 ms; direction 1 gives argument 1, any other direction
            // 2.
            AndroidUtils.runOnMainThreadDelayed(Runnable {

                VipPurchaseDialog(
                    activity,
                    0,
                    0,
                    if (swipeModel.direction == 1) 1 else 2,
                    currentUser
                ) {
                    markSayHelloPending()
                }.show()

            }, 200L)
            return false

        }
        return true
    }

    /**
     * Read and cleared by insertSayHelloCard on the next successful load.
     */
    private var pendingSayHelloUser: User? = null

    /**
     * Card user that flowers, notes, match maker requests and VIP checks act on.
     */
    var currentUser: User? = null

    /**
     * Set by swipes and handleSwipeType; used only for the toast pronoun.
     */
    var swipeTargetUser: User? = null

    var isSwipeEnabled = false


    fun markSayHelloPending() {
        currentUser?.let {
            pendingSayHelloUser = it
        }
    }

    /**
     * Verified users never hit the limit. Example: an unverified male is blocked at swipedCount
     * 10, any other user at 20.
     */
    fun shouldShowLimitDialog(): Boolean {
        return when {
            isVerified() -> false
            UserRepository.currentUser.isMale() && swipedCount >= MIN_CARD_LIMIT -> true
            !UserRepository.currentUser.isMale() && swipedCount >= MAX_CARD_LIMIT -> true
            else -> false
        }
    }

    /**
     * Audio is always stopped; the frame animation is stopped only if the view and its drawable
     * are present.
     */
    fun stopGuideAnimation() {
        AudioPlayer.stop()
        rootView?.findViewById<ImageView>(R.id.guide_lottie)?.let {
            it.drawable?.let { actualDrawable ->
                val animationDrawable = actualDrawable as AnimationDrawable
                animationDrawable.stop()
            }
        }
    }


    /**
     * Only delegates to stopGuideAnimation.
     */
    fun stopGuideAnimationAndHide() {
        stopGuideAnimation()
    }

    private fun decrementCurrentNum() {
        // remainingNumLiveData holds the response's currentNum, so this counts down the remaining
        // cards. For example, 20 becomes 19, and an unset value becomes 0. swipedCount goes up at
        // the same time and feeds shouldShowLimitDialog.
        val tickCount = remainingNumLiveData.value?.minus(1) ?: 0
        remainingNumLiveData.postValue(tickCount)
        currentNum = tickCount
        swipedCount++
    }

    /**
     * Only the LiveData is zeroed; currentNum and swipedCount keep their values.
     */
    private fun resetCurrentNum() {

        remainingNumLiveData.postValue(0)

    }

    /**
     * Sends pricing fetch failures to ErrorHandler2's default handling.
     */
    object ChargingErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ErrorHandler2.handleDefault(it)
        }

    }

    /**
     * Sends gift-sending failures to ErrorHandler2's default handling.
     */
    object SendGiftErrorHandler : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            ErrorHandler2.handleDefault(it)
        }

    }
}
