/*
 * Backs the profile screen of another user, or of the current user when selfProfile is set. It
 * loads the viewed user, exposes a combined LiveData of the current user, the viewed user and
 * their match, and turns button presses into relation, flower, message, note and report requests.
 * The fromPage string feeds a set of predicates. These pick the relation type sent to the server,
 * what follows a success (refetch, pull state, closing the screen) and how an error is shown.
 * `user` must be set by the caller, and `relationLiveData` through loadRelationLiveData or
 * getRelationData, before refreshProfile, postRelationUser or the relation actions run. Results
 * reach the screen through postValue on the MutableLiveData fields or through finishAct and
 * startActivity, and Rx subscriptions are not kept.
 */
package com.weltelor.x.profile.other

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.audio.AudioPlayer
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Relationship
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.like.repository.LikeRepository
import com.weltelor.x.match.MatchSuccessAct
import com.weltelor.x.message.data.ClientIdGenerator
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.notification.leavenote.LeaveNoteDialog
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.EmptyHolder
import com.weltelor.app.utils.TimeUtils
import com.weltelor.x.utils.image.changedOnUserState
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.x.wallet.data.SendGift
import com.weltelor.x.wallet.dialog.RechargeCoinDialog2
import com.weltelor.x.wallet.repository.GiftRepository
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.App
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.TextHelper

class ProfileOtherViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {
    /**
     * Set by the caller; loadUser and loadUserWithToken replace it with the fetched user when that
     * is non-null.
     */
    lateinit var user: User
    /**
     * Assigned only in loadRelationLiveData; postRelationUser writes to it through a cast to
     * MutableLiveData.
     */
    lateinit var relationLiveData: LiveData<User>

    var nickname: String? = null
    var selfProfile: Boolean = false
    var authToken: String? = null
    /**
     * Read once when the view model is built; checkVerifyGate and the relation actions call
     * getCurrentUser again rather than reading this.
     */
    val currentUser = UserRepository.getCurrentUser()
    val profileLiveData = UserRepository.getCurrentUserLiveData()
    /**
     * Compared as an exact string by the isFrom predicates below; null matches none of them.
     */
    var fromPage: String? = null //来源
    var showCard: Boolean = true
    var fromNotification: Boolean = false
    var showActions: Boolean = true
    /**
     * Set to PULLING after a successful relation from picks, my-like or avatar sources, and back
     * to PULL after a failure from picks or avatar.
     */
    val pullState = MutableLiveData<ProfileAct.PullState>()
    /**
     * Carries the action code 5 or 0 chosen by showRelationAction, openMatchMakerAd or the -7001
     * error branch of submitRelation.
     */
    val actionType = MutableLiveData<Int>()
    /**
     * Holds the viewed user, the current user and the guide type (2 or 4) when the current user
     * must first see the relation guide.
     */
    val relationTriple: MutableLiveData<Triple<User, User,Int>> = MutableLiveData()
    val userLiveData = MutableLiveData<User>()
    /**
     * Posted true only when the token fetch fails with -13005, just before the screen closes.
     */
    val matchFlag = MutableLiveData<Boolean>()
    /**
     * Receives checkVerifyGate's argument b, so it is true when trySendFlower asked and false for
     * the other actions.
     */
    val verifyRequired = MutableLiveData<Boolean>()
    val refreshTrigger = MutableLiveData<Unit>()

    /**
     * Becomes true only after submitRelation succeeds; finishWithResult reads it to decide whether
     * picks gets RESULT_OK.
     */
    private var resultFlag = false
    var postImages: MutableList<Image>? = null
    var pendingUser : User? = null
    fun loadRelationLiveData() : LiveData<User>{
        // Own profile gets an empty MutableLiveData that postRelationUser fills; otherwise the
        // repository's LiveData for the id, and user.id!! throws if the id is null.
        relationLiveData = if (selfProfile) MutableLiveData() else UserRepository.getUserLiveData(user.id!!)
        return relationLiveData
    }

    @SuppressLint("CheckResult")
    fun refreshProfile() {
        // Own profile: the cached user is posted at once. The fetched copy is recorded and posted
        // only for SeeFragment or MyLikeFragment sources, and fetch errors are ignored.
        if (selfProfile) {
            postRelationUser(user)
            UserRepository.fetchUser(user.id!!).subscribe({ u ->
                if (isFromSeeFragment()){
                    LikeRepository.recordReceiveLikeUser(u)
                    postRelationUser(u)
                }
                if (isFromMyLikeFragment()) {
                    LikeRepository.recordLikeUser(u)
                    postRelationUser(u)
                }
            },{
            })
        } else {
            // A token, when present, selects the token fetch so its -13005 handling applies.
            if (authToken != null) {
                loadUserWithToken(user.id!!, authToken!!)
            } else {
                loadUser(user.id!!)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun trySendFlower(act: BaseActivity) {
        // Passing true makes a failed gate post true to verifyRequired; the charging standard is
        // fetched first when unknown, then the overload retries with it.
        if (checkVerifyGate(true))return
        if (WalletRepository.getChargingStandard() == null) {
            WalletRepository.fetchChargingStandard()
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    trySendFlower(act, user.id!!)
                },{
                    ErrorHandler2.handleDefault(it)
                })

        } else {
            trySendFlower(act, user.id!!)
        }
    }

    @SuppressLint("CheckResult")
    fun trySendFlower(act: BaseActivity, b: Long) {
        // Does nothing while the balance or flowerPerCost is unknown; e.g. balance 30 and cost 10
        // sends the gift, balance 5 opens RechargeCoinDialog2 with 10.
        if (WalletRepository.getBalanceLiveData().value != null) {
            val StandardNum = WalletRepository.getChargingStandard()?.flowerPerCost
            if (StandardNum != null) {
                if (WalletRepository.getBalanceLiveData().value!! >= StandardNum) {
                  GiftRepository.sendGift(SendGift(b, 0))
                      .subscribe({
                          // After the gift succeeds, a local "flower_new" message is built with a
                          // fresh client id, the viewed user b and the current user id, then
                          // handed to MessagesRepository; refreshTrigger tells observers to
                          // reload.
                          val clientId = ClientIdGenerator.nextClientId()
                          val now = TimeUtils.now()
                          val friendUserId = UserRepository.getCurrentUser()?.id
                          val flowerMsg = Message(clientId, now, "flower_new", b, friendUserId, status = 1)
                          MessagesRepository.getInstance().sendMessage(flowerMsg)
                          refreshTrigger.postValue(Unit)
                         //发送成功
                          ToastUtil.postLongToast("送花成功")
                      },{
                          ErrorHandler2.handleDefault(it)
                      })
                } else {
                    RechargeCoinDialog2(act,StandardNum, 1).show()
                }
            }
        }

    }

    fun openMessages( context: Activity) {
        if (checkVerifyGate())return
        MessagesAct.Launcher.launch(context, user.id!!, MessagesAct.MessageFrom.FROM_GROUP)
    }

    fun openNotifyDialog(act: BaseActivity) {
        if (checkVerifyGate())return
        LeaveNoteDialog(act, user).show2()
    }

    /**
     * Returns true when the action must be blocked. Post-group sources are always blocked unless
     * the user is verified and not pending; a toast covers pending states and verifyRequired
     * covers the rest. Other sources pass when face verification is pending and otherwise require
     * verification.
     */
    private fun checkVerifyGate(b: Boolean? = false) : Boolean{
        if (isFromPostGroup()){
            when{
                UserUtils.isVerified(UserRepository.getCurrentUser()) -> {
                    val b1 = UserUtils.isVerifyPending(UserRepository.getCurrentUser()) || FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()
                    if (b1){
                        ToastUtil.showShortToast(TextHelper.getString(R.string.verity_padding))
                    }
                    return b1
                }
                // Unverified but face verification pending: only a toast, then the shared return
                // true blocks the action.
                FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending() -> ToastUtil.showShortToast(TextHelper.getString(R.string.verity_padding))
                else -> verifyRequired.postValue(b)
            }
            return true
        }
        // Outside post groups, a pending face verification lets the action through without the
        // verified check.
        if (FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()) return false
        //判断是否实名认证
        if (!UserUtils.isVerified(UserRepository.getCurrentUser())){
            verifyRequired.postValue(b)
            return true
        }
        return false
    }


    @SuppressLint("CheckResult")
    fun loadUser(id: Long) {
        // `user` is replaced only for a non-null result, but the result is inserted and posted
        // either way; errors show the network error.
        UserRepository.fetchUser(id)
                .subscribe({ u ->
                    if (u != null) {
                        user = u
                    }
                    UserRepository.insertUser(u)
                    postRelationUser(u)
                },
                        {
                            ErrorHandler2.showNetError(it)
                        })
    }

    @SuppressLint("CheckResult")
    fun loadUserWithToken(id: Long, token: String) {
        UserRepository.fetchUserByToken(id, token)
                .subscribe({ u ->
                    if (u != null) {
                        user = u
                    }
                    postRelationUser(u)
                }, { e ->
                    ErrorHandler2.handleBusinessOrNet(e) { code, msg ->
                        when (-13005) {
                            code -> {
                                showMessage("该用户可能牵手成功了")
                                matchFlag.postValue(true)
                                AndroidUtils.runOnMainThreadDelayed({
                                    finishAct()
                                }, 2000L)
                            }
                            else -> {
                                showMessage(msg)
                            }
                        }
                    }
                })
    }

    /**
     * Throws if relationLiveData is not yet initialized.
     */
    private fun postRelationUser(u: User?) {
        (relationLiveData as MutableLiveData<User?>).postValue(u)
    }

    fun addRelationship() {
        // Appends Relationship(5) in place, only if the list is mutable at runtime, and reposts
        // the same object so observers rerun; no-op when the value is null.
        relationLiveData.value?.let { u ->
            (u.relationships as? MutableList<Relationship>)?.add(Relationship(5))
            postRelationUser(u)
        }
    }

    fun openRelationAction() {
        // Picks sources fall back to action 5, others to 0; guide type 2.
        showRelationAction(if (isFromPicks()) 5 else 0 , 2)
    }

    fun openMatchMakerAd() {
        // Same choice as showRelationAction, but the guide case posts the current profile to
        // userLiveData and the fallback is always 5.
        if (checkVerifyGate())return
        when {
            UserUtils.isRelationReady(profileLiveData.value) ->
                submitRelation()
            UserUtils.needsRelationGuide(UserRepository.getCurrentUser()) ->
                userLiveData.postValue(profileLiveData.value)
            else ->
                actionType.postValue(5)
        }
    }

    fun openLikeAction() {
        showRelationAction(0 , 4)
    }

    fun openPassAction() {
        showRelationAction(5 , 4)
    }

    /**
     * A relation-ready user submits directly; one needing the guide gets relationTriple; anyone
     * else gets actionType. Neither type nor guideType reaches submitRelation.
     */
    private fun showRelationAction(type: Int , guideType:Int) {
        when {
            UserUtils.isRelationReady(profileLiveData.value) ->
                submitRelation()
            UserUtils.needsRelationGuide(UserRepository.getCurrentUser()) ->
                relationTriple.postValue(Triple(user , UserRepository.getCurrentUser()!!,guideType))
            else ->
                actionType.postValue(type)
        }
    }

    @SuppressLint("CheckResult")
    fun submitRelation() {
        // Always sends relation 5 with the source type from computeRelationType.
        RelationshipRepository.postRelation(5,  user, computeRelationType())
                .subscribe({
                    resultFlag = true
                    // On success, MyLikeFragment refetches and records the user, and avatar
                    // sources post the pull-button refresh event.
                    when {
                        isFromMyLikeFragment() -> {
                           UserRepository.fetchUser(user.id!!).subscribe({
                                LikeRepository.recordLikeUser(it)
                                postRelationUser(it)
                            },{
                                showNetError()
                            })
                        }

                        isFromAvatar() -> {
                            LiveEventBus.get<EmptyHolder>("REFRESH_PULL_WIRES_BUTTON").post(EmptyHolder())
                        }
                    }
                    // Then PULLING for picks, my-like and avatar, closing for SeeFragment; the
                    // confirmation message shows in every case.
                    if (isFromPicks() || isFromMyLikeFragment() || isFromAvatar()) {
                        pullState.postValue(ProfileAct.PullState.PULLING)
                    } else if (isFromSeeFragment()) {
                        finishAct()
                    }
                    showMessage(App.me.getString(R.string.match_maker_call))
                }, { e ->
                    //此处特殊处理弹框
                    ErrorHandler2.handleBusinessOrNet(e) { code, msg ->
                        if (-7001 != code) {
                            showMessage(msg)
                        }else{
                            var i = if (isFromPicks()) 5 else 0
                            actionType.postValue(i)
                        }
                    }
                    // The pull state is reset on failure so picks and avatar screens can retry.
                    if (isFromPicks() || isFromAvatar()) {
                        pullState.postValue(ProfileAct.PullState.PULL)
                    }
                })
    }



    fun isFromAvatar() = isFromTitleAvatar() || isFromMsgAvatar()

    fun isFromUserCard() = "USER_CARD" == fromPage

    fun isFromSeeFragment() = "SeeFragment" == fromPage

    fun isFromH5Share() = "H5_SHARE" == fromPage

    private fun isFromTitleAvatar() = "TITLE_AVATAR" == fromPage

    private fun isFromMsgAvatar() = "MSG_ITEM_AVATAR" == fromPage

    fun isFromPicks() = isFromPicksAd() || isFromPicksRecommend()

    fun isFromPicksAd() = "PICKS_AD_USER" == fromPage

    fun isFromPicksRecommend() = "PICKS_RECOMMEND_USER" == fromPage

    private fun isFromDatingUpdate() = "DatingUpdateAct" == fromPage

    private fun isFromDatingInvalid() = "DatingInvalidAct" == fromPage

    fun isFromMyLikeFragment() = "MyLikeFragment" == fromPage

    fun isFromPostGroup() = isFromPostGroupOwner() || isFromPostGroupFollow()

    fun isFromPostGroupOwner() = "post_group_owner" == fromPage

    fun isFromPostGroupFollow() = "post_group_follow" == fromPage

    fun isFromMemberSeeCard() = "member_see_card" == fromPage

    /**
     * The first match wins, giving 0 to 8 with 5 unused and -1 for unknown; e.g. "PICKS_AD_USER"
     * gives 2, "post_group_owner" gives 4.
     */
    fun getSourceType() = when {
        isFromAvatar() -> 0
        isFromDatingUpdate() || isFromDatingInvalid() -> 1
        isFromPicks() -> 2
        isFromUserCard() -> 3
        isFromPostGroup() -> 4
        isFromSeeFragment() -> 6
        isFromMyLikeFragment() -> 7
        isFromH5Share() -> 8
        else -> -1
    }

    fun finishWithResult() {
        // Picks gets RESULT_OK with USER_ID only after a successful submitRelation; otherwise a
        // plain finish.
        if (isFromPicks() && resultFlag) {
            val intent = Intent().apply { putExtra("USER_ID", user.id) }
            finishAct(Activity.RESULT_OK, intent)
        } else {
            finishAct()
        }
    }

    @SuppressLint("CheckResult")
    fun submitLike() {
        if (checkVerifyGate())return
        // Relation 1 is sent. A match opens MatchSuccessAct and closes the screen, and an H5 share
        // closes it too after refreshing the recommendations.
        RelationshipRepository.postRelation(1, user, computeRelationType())
                .subscribe({ resp ->
                    if (isFromH5Share()) LiveEventBus.get<Unit>("EVENT_NAME_REFRESH_RECOMMEND").post(Unit)
                    if (resp.isMatching) {
                        startActivity(
                                MatchSuccessAct.createIntent(App.me,resp.otherUserID!!))
                        finishAct()
                    } else if (isFromH5Share()) {
                        finishAct()
                    }
                }, { e ->
                    if (computeRelationType() == 2) {
                        ErrorHandler2.handleBusinessOrNet(e) { code, msg ->
                            if (code == -7003) {
                                UserRepository.refreshCurrentUser()
                            }
                            showMessage(msg)
                        }
                    } else {
                        ErrorHandler2.handleDefault(e)
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun submitPass() {
        if (checkVerifyGate())return
        // Relation 3 is sent, and the screen closes on success.
        RelationshipRepository.postRelation(3, user, computeRelationType())
                .subscribe({ resp ->
                    if (isFromH5Share()) LiveEventBus.get<Unit>("EVENT_NAME_REFRESH_RECOMMEND").post(Unit)
                    finishAct()
                }, { e ->
                    if (computeRelationType() == 2) {
                        ErrorHandler2.handleBusinessOrNet(e) { code, msg ->
                            if (code == -7003) {
                                UserRepository.refreshCurrentUser()
                            }
                            showMessage(msg)
                        }
                    } else {
                        ErrorHandler2.handleDefault(e)
                    }
                })
    }

    /**
     * The first match wins, and the numbers differ from getSourceType: "TITLE_AVATAR" gives 4 here
     * but 0 there, and unlisted sources give 0.
     */
    private fun computeRelationType(): Int {
        return when {
            isFromSeeFragment() || isFromMyLikeFragment() -> 2
            isFromPicks() -> 1
            isFromAvatar() -> 4
            isFromPostGroup() -> 5
            else -> 0
        }
    }

    fun getRelationData(): LiveData<RelationShipData>? {
        // Returns null when the id is absent; each call replaces relationLiveData through
        // loadRelationLiveData.
        val id= user.id ?: return null
        return combineLatest(profileLiveData.changedOnUserState(),
                loadRelationLiveData(),
                MatchRepository.getInstance().getMatchLiveData(id)) { me: User?, other: User?, match: Match? -> RelationShipData(me,other,match) }
    }

    fun openReport() {
        if (checkVerifyGate())return
        user.id?.let {
            startActivity(ReportGuideAct.newIntent(App.me, it))
        }
    }

    fun loadGroupImages(user: User) {
        // Posts a copy of the given user with postImage set to the fetched posts; errors are
        // ignored.
        GroupPostRepository.getMyPosts(user.id!!).subscribe({
            val userCopy = user.copy()
            userCopy.postImage = it
            postRelationUser(userCopy)
        },{})

    }
    data class RelationShipData(val me: User?,val other:User? , val match: Match?)
    /** The "my life" upload guide is left out of profiles opened from an H5 share. */
    fun hideMyLifeGuide() = isFromH5Share()

    fun isMyLikeTab(): Boolean{
        return isFromMyLikeFragment()
    }

    /**
     * Stops the shared AudioPlayer when the screen pauses.
     */
    fun onPauseStopAudio(){
        stopAudio()
    }
    private fun stopAudio() {
        AudioPlayer.stop()
    }

}
