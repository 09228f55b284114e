/*
 * Backs the main screen by gathering user, audit, wallet, config and notification state from
 * repositories into LiveData fields that the UI observes. Most fields are plain MutableLiveData,
 * filled by Rx subscriptions that public methods such as checkUpdate, loadInitialData,
 * fetchOperationsDialog and loadPartyDialog start, and their errors are swallowed by silent
 * handlers. Badge values come from combiners: the audit mapping writes guideVisible, which feeds
 * GuideVisibilityCombiner along with the current user and the singles-group preference, and that
 * result joins the two guide flags in RedDotCountCombiner. Declaration order matters, because the
 * init block must assign the guide flags before the derived fields read them.
 */
package com.weltelor.x.main

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import androidx.arch.core.util.Function
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.map
import com.google.common.base.Optional
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.x.utils.image.filter
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.config.data.AutoUpdate
import com.weltelor.x.common.config.data.OperationsDialogData
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.guide.StateManager
import com.weltelor.x.group.post.GroupNotifyRepo
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.main.me.RedDots
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeDirection
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.masked_party.data.PartyDialogResp
import com.weltelor.x.masked_party.repo.MaskedPartyRepo
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.api.body.PostRelationResp
import com.weltelor.x.network.api.body.isAnyRejected
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ApkUpdater
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.download.DownloadManager
import com.garvolia.common.android.download.DownloadPaths
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.DatePreference
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.TextHelper
import rx.functions.Action1
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.io.File
import java.util.Date

/**
 * Takes the shared view model only to pass it to BaseViewModel; no member shown here reads it.
 */
class MainViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    var isGuideShown: Boolean = false
    val currentUser: LiveData<User> = UserRepository.getCurrentUserLiveData()
    val reselectedTabId = MutableLiveData<Int>()

    val messageCount: LiveData<Long> = MessagesRepository.getInstance().getTotalUnread()
    val swipeResult = MutableLiveData<Triple<User, SwipeModel, PostRelationResp>?>()
    val latestTime = MutableLiveData<Long?>()
    val updatePackage = MutableLiveData<Pair<String?, File?>?>()
    val refreshTrigger = MutableLiveData<Unit?>()
    val matchedUser = MutableLiveData<User?>()
    val pendingCount = MutableLiveData<Int?>()
    val pairResult = MutableLiveData<Triple<User?, User?, Int?>?>()
    val targetUser = MutableLiveData<User?>()
    val partyDialog = MutableLiveData<PartyDialogResp?>()

    val matchMakerAudioDialog =
        DatingRepository.getInstance().getPopWindow("matchMakerAudioCall")
    val matchMakerFreeDialog =
        DatingRepository.getInstance().getPopWindow("matchMakerFreeExperience")
    val walletPopupDialog =
        DatingRepository.getInstance().getPopWindow("walletPopup")

    val redDotCount = MutableLiveData<Int>()
    /**
     * Preference-backed date stored under the given key, read as Date(0), the epoch, when nothing
     * is stored yet.
     */
    var lastDismissTime = DatePreference("lastDismissGroupRedDotCountTime", Date(0))
    val redDotVisible = MutableLiveData<Boolean>()

    val groupState = MutableLiveData<MainFragmentFactory.MainTab?>()

    val notificationCount: LiveData<Long> = NotificationRepository.getUnseenCount()

    val refreshSignal = MutableLiveData<Unit?>()

    val pendingToast = MutableLiveData<Pair<String?, String?>?>()

    /** Set when the recommend cards were locked by the swipe limit; the next refresh skips once. */
    var isSwipeLocked = false

    /** The card count of a first-day recommendation batch. */
    val swipedNumLiveData = MutableLiveData<Int?>()

    /** A recommended user to open the cards from (user id, source), from a link or a push. */
    val recommendRequest = MutableLiveData<Pair<String, String>?>()

    val guideVisible: MutableLiveData<Boolean?>

    val firstGuideVisible: MutableLiveData<Boolean?>
    val secondGuideVisible: MutableLiveData<Boolean?>

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so these assignments
     * must stay above auditResult and combinedRedDotCount, which read guideVisible and the two
     * guide flags. The two guide flags take the RedDots visibility once, at construction, and
     * nothing here refreshes them afterwards.
     */
    init {
        this.guideVisible = MutableLiveData<Boolean?>().apply { value = false }
        this.firstGuideVisible =
            MutableLiveData<Boolean?>(RedDots.getDispositionRedDot().isVisible)
        this.secondGuideVisible = MutableLiveData<Boolean?>(RedDots.getVoiceRedDot().isVisible)
    }

    /**
     * The mapping function runs only while auditResult has an active observer, so guideVisible
     * tracks the rejection state only while something observes auditResult.
     */
    val auditResult = Transformations.map(
        AuditRepo.auditResultLiveData,
        Function { resp ->
            guideVisible.value = resp.isAnyRejected()
            resp
        })
    /**
     * Its observe() stream feeds singlesGroupEnabled, so writing this preference updates the
     * red-dot combination.
     */
    val singlesGroupClick = BooleanPreference("singlesGroupClicked", false)
    /**
     * Converts the preference stream into LiveData, keeping only the latest value under
     * backpressure. It passes values through OptionalTruePredicate before unwrapping, so get() is
     * meant to see only present Optionals.
     */
    private val singlesGroupEnabled =
        LiveDataReactiveStreams.fromPublisher(
            singlesGroupClick.observe().toFlowable(BackpressureStrategy.LATEST)
        )
            .filter(OptionalTruePredicate)
            .map { o: Optional<Boolean> -> o.get() }

    /**
     * Two stages: first the user, guideVisible and the singles-group flag reduce to one Boolean,
     * then that joins the two guide flags to give 0 or 1. For example, with exam mode closed, a
     * locked user, guideVisible false and the group already clicked, the inner stage gives false,
     * and the outer stage gives 0 unless the current user is VIP.
     */
    val combinedRedDotCount = combineLatest(
        combineLatest(
            currentUser,
            guideVisible,
            singlesGroupEnabled,
            GuideVisibilityCombiner
        ),
        firstGuideVisible,
        secondGuideVisible,
        RedDotCountCombiner
    )

    val operationsDialog = MutableLiveData<OperationsDialogData?>()

    /**
     * The getter runs on every access, so the notification config flag is read at that moment.
     * When the flag is on, the count becomes the like indicator plus unread notifications; when it
     * is off, it is the raw unread like count.
     */
    val likeBadgeCount: LiveData<Long>
        get() = if (ConfigRepository.getInstance().isNotificationOpen) combineLatest(
            RelationshipRepository.getUnreadReceivedLikeCount(),
            NotificationRepository.getUnreadCount(),
            UnreadCountCombiner
        ) else RelationshipRepository.getUnreadReceivedLikeCount()

    /**
     * Posts the changelog with a usable APK. A file already at the download path is reused when
     * its MD5 matches; otherwise a new download starts. Errors are dropped.
     */
    @SuppressLint("CheckResult")
    fun checkUpdate(update: AutoUpdate?) {
        val apkPath = DownloadPaths.getApkPathOrNull()
        val versionCode = update?.versionCode

        // Skipped when there is no apk path or the config carries no versionCode.
        if (!apkPath.isNullOrEmpty() && update != null && versionCode != null) {
            val uri = Uri.fromFile(File(""))
            uri.toFile()
            Observable.just(File(apkPath))
                .filter(object : Predicate<File> {
                    override fun test(it: File): Boolean {
                        // Reuse the downloaded file only if its MD5 matches
                        if (versionCode > 76) {
                            if (ApkUpdater.matchesMd5(update.md5, it)) {
                                return true
                            }
                            // On a mismatch the stale file is deleted and a fresh download starts.
                            // This emission is still dropped, and downloadUpdate posts the result
                            // later on its own.
                            ApkUpdater.deleteApkFile()
                            this@MainViewModel.downloadUpdate(update, apkPath)
                        }
                        return false
                    }
                })
                .compose(RxUtils.ioMainTransformer<File>())
                .subscribe(object : Consumer<File> {
                    @Throws(Exception::class)
                    override fun accept(file: File) {
                        // Uses postValue so the update can be published from whatever thread
                        // delivers it.
                        updatePackage.postValue(Pair<String?, File?>(update.changeLog, file))
                    }
                }, SilentErrorConsumer)
        }
    }

    /**
     * Downloads to the same path, then checks the MD5 again on completion. Only a matching file is
     * posted, and a mismatching one is deleted. Download errors go to SilentErrorCallback and are
     * ignored.
     */
    private fun downloadUpdate(update: AutoUpdate, apkPath: String) {
        DownloadManager.getInstance().addDownloadTask(
            update.url, apkPath, object : Action1<File> {
                override fun call(file: File) {
                    if (ApkUpdater.matchesMd5(update.md5, file)) {
                        updatePackage.postValue(Pair<String?, File?>(update.changeLog, file))
                    } else {
                        ApkUpdater.deleteApkFile()
                    }
                }
            }, SilentErrorCallback
        )
    }

    /**
     * Refreshes the audit and resets the guide state before the user request starts. When the user
     * loads, a user for whom UserUtils.isMe is false also gets a face-verify refresh, and then
     * handleUser runs. The bundle is not read.
     */
    @SuppressLint("CheckResult")
    fun loadInitialData(bundle: Bundle?) {
        AuditRepo.refreshAudit()
        StateManager.resetStates()
        UserRepository
            .refreshUser(AccountRepository.getUserId())
            .subscribe(object : Consumer<User> {
                @Throws(Exception::class)
                override fun accept(user: User) {
                    if (!UserUtils.isMe(user)) {
                        FaceVerifyRepository.refreshVerifyResult()
                    }
                    handleUser(user)
                }
            }, SilentUserErrorConsumer)
    }

    /**
     * Posts whatever the config call emits, including null, so observers must handle a null
     * dialog.
     */
    @SuppressLint("CheckResult")
    fun fetchOperationsDialog() {
        ConfigRepository
            .getInstance()
            .getOperationsDialog()
            .subscribe(object : Consumer<OperationsDialogData?> {
                @Throws(Exception::class)
                override fun accept(data: OperationsDialogData?) {
                    operationsDialog.postValue(data)
                }
            }, SilentOperationsErrorConsumer)
    }

    /**
     * The non-null assertion on user.id throws if the refreshed user has no id while needsRefresh
     * is true.
     */
    private fun handleUser(user: User) {
        if (UserUtils.needsRefresh(user)) {
            AuditRepo.submitAudit(user.id!!)
        }
    }

    /**
     * Acts only on a right swipe with relationType 1 that did not match, while the guide is
     * enabled and the current user passes isMe or has a pending face-verify result. If the popup
     * is enabled, the swiped user is posted to matchedUser; otherwise a toast is shown and the
     * popup is marked as shown.
     */
    fun handleSwipeResult(result: Triple<User, SwipeModel, PostRelationResp>) {
        if (result.second.direction == SwipeDirection.RIGHT && !result.third.isMatching &&
            result.second.relationType == 1 &&
            StateManager.isGuideEnabled() &&
            (UserUtils.isMe(UserRepository.getCurrentUser()) ||
                    FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending())
        ) {
            if (StateManager.isPopupEnabled()) {
                matchedUser.postValue(result.first)
            } else {
                ToastUtil.showLongToast(TextHelper.getFormattedString(
                    R.string.new_user_guide_toast,
                    UserUtils.getTaText(UserRepository.getCurrentUser())
                ))
                StateManager.markPopupShown()
            }
        }
    }

    /**
     * Checks in order and returns false at the first failure: verification disabled in config,
     * isMe true, or a profile that is not verified.
     */
    private fun isEligibleForGuide(user: User?): Boolean {
        if (!ConfigRepository.getInstance().isVerificationEnabled()) {
            return false
        }
        if (UserUtils.isMe(user)) {
            return false
        }
        if (!UserUtils.isVerifiedProfile(user)) {
            return false
        }
        return true
    }

    val groupNotificationCount: LiveData<Long>
        get() = GroupNotifyRepo.getUnreadCount()

    /**
     * setValue must be called on the main thread, and each call notifies observers, so reselecting
     * the same tab twice gives two events.
     */
    fun onTabReselected(itemId: Int) {
        reselectedTabId.setValue(itemId)
    }

    /**
     * The charging-standard fetch is fire-and-forget: its elements and errors are discarded. The
     * balance refresh runs without waiting for it.
     */
    fun refreshWalletBalance() {
        WalletRepository
            .fetchChargingStandard()
            .ignoreElements()
            .onErrorComplete()
            .subscribe()
        WalletRepository.refreshBalance()
    }

    fun dismissWalletPopup() {
        WalletRepository.refreshBalance()
    }

    /**
     * Fetches the post-registration balance, discarding its results and any error.
     */
    @SuppressLint("CheckResult")
    fun refreshWalletPopup() {
        WalletRepository
            .fetchBalanceAfterRegister()
            .ignoreElements()
            .onErrorComplete()
            .subscribe()
    }

    /**
     * Does nothing unless the masked-party experiment flag is on. Errors are dropped, so
     * partyDialog keeps its previous value.
     */
    @SuppressLint("CheckResult")
    fun loadPartyDialog() {
        if (ExperimentFlags.isMaskedParty2()) {
            MaskedPartyRepo.fetchPartyDialog()
                .compose(RxUtils.ioMainTransformer<PartyDialogResp>())
                .subscribe(object : Consumer<PartyDialogResp> {
                    @Throws(Exception::class)
                    override fun accept(resp: PartyDialogResp) {
                        partyDialog.postValue(resp)
                    }
                }, SilentPartyErrorConsumer)
        }
    }

    /**
     * Returns false only for a locked user whose guide is hidden, and only when exam mode is open
     * or the singles group was clicked. For example, with exam mode closed, a locked user,
     * guideVisible false and clicked false, it returns true. The !! operators throw if a needed
     * input is null.
     */
    private object GuideVisibilityCombiner : Function3<User?, Boolean?, Boolean?, Boolean?> {
        override fun invoke(user: User?, guideVisible: Boolean?, singleGroupClicked: Boolean?): Boolean? {
            if (ConfigRepository.getInstance().isExamOpen()) {
                if (UserUtils.isLocked(user)) {
                    if (!guideVisible!!) {
                        return false
                    }
                }
            } else if (UserUtils.isLocked(user)) {
                if (!guideVisible!!) {
                    if (singleGroupClicked!!) {
                        return false
                    }
                }
            }
            return true
        }
    }

    /**
     * Gives 1 when the combined flag is true, when exam mode is open and the first guide flag is
     * true, or when the current user is VIP; otherwise it gives 0. The second guide flag does not
     * affect the result.
     */
    private object RedDotCountCombiner : Function3<Boolean?, Boolean?, Boolean?, Long?> {
        override fun invoke(
            combinedVisible: Boolean?,
            firstGuideVisible: Boolean?,
            secondGuideVisible: Boolean?
        ): Long? {
            var result = false
            if (ConfigRepository.getInstance().isExamOpen()) {
                result = firstGuideVisible!!
            }
            if (UserUtils.isVip(UserRepository.getCurrentUser())) {
                result = true
            }
            return if (combinedVisible!! || result) 1L else 0L
        }
    }

    /**
     * This handler and the similar ones below discard the throwable, so a failed request leaves
     * its LiveData unchanged.
     */
    private object SilentErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            // ignore
        }
    }

    /**
     * Uses the rx Action1 type because addDownloadTask takes its callbacks in that form.
     */
    private object SilentErrorCallback : Action1<Throwable?> {
        override fun call(throwable: Throwable?) {
            // ignore
        }
    }

    private object SilentUserErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            // ignore
        }
    }

    private object SilentPartyErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            // ignore
        }
    }

    private object SilentOperationsErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
            // ignore
        }
    }

    /**
     * Likes count only as 0 or 1, while unread notifications count in full, and a null is treated
     * as 0. For example, 5 likes and 3 unread give 1 + 3 = 4.
     */
    private object UnreadCountCombiner : Function2<Long?, Long?, Long> {
        override fun invoke(likeCount: Long?, unreadCount: Long?): Long {
            return (if ((likeCount ?: 0L) > 0L) 1 else 0) + (unreadCount ?: 0L)
        }
    }

    /**
     * Checks presence only, so a present false still passes.
     */
    private object OptionalTruePredicate : (Optional<Boolean>) -> Boolean {
        override fun invoke(value: Optional<Boolean>): Boolean {
            return value.isPresent()
        }
    }
}
