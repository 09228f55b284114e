/*
 * Single app-wide entry point for dating data. It forwards requests to DatingApi, filters the
 * dating list against known matches, stores per-user dating statuses in Room through XDb, and
 * relays in-app events. Network calls return Observables, most passed through
 * RxUtils.ioMainTransformer. The LiveData and PublishSubject fields act as shared channels that
 * one caller writes and others observe. Because only one instance exists, these channels and the
 * running small-dating load are shared by every caller.
 */
package com.weltelor.x.dating.repository

import android.annotation.SuppressLint
import androidx.core.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.utils.image.skipFirst
import com.weltelor.x.dating.api.DatingApi
import com.weltelor.x.dating.dao.DatingStatusDao
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHearts
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.dating.data.DatingStatusEntity
import com.weltelor.x.dating.data.DatingTime
import com.weltelor.x.dating.data.HomeDialogData
import com.weltelor.x.dating.data.SmallDating
import com.weltelor.x.dating.data.TimeRange
import com.weltelor.x.dating.data.VoiceCallData
import com.weltelor.x.dating.data.VoiceCallThroughResp
import com.weltelor.x.db.XDb
import com.weltelor.x.message.repository.MatchRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.payment.data.ContactParam
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class DatingRepository private constructor() {

    /**
     * Reading DatingApi.api here triggers its lazy creation when the singleton is first built.
     */
    private val datingApi = DatingApi.api

    /**
     * PublishSubject replays nothing, so a subscriber sees only channel names emitted after it
     * subscribes. The two subjects below behave the same way.
     */
    private val channelSubject = PublishSubject.create<String>()

    private val smallDatingsLiveData = MutableLiveData<List<SmallDating>>()

    private val dialogVisibleLiveData = MutableLiveData<Boolean>()
    /**
     * postValue hands the value to the main thread later. Two posts in quick succession may
     * therefore deliver only the second pair to observers.
     */
    private val datingStatusLiveData = MutableLiveData<Pair<Long, DatingStatus>>()

    private val datingPushStatusSubject = PublishSubject.create<Triple<Long, String, Long>>()

    private val lastMatchSubject = PublishSubject.create<Long>()

    fun getDatingsLive() = datingApi.getUserDatingsLive()

    fun getDatings(): Observable<MutableList<Dating>> {
        // Keeps only the datings whose datingUserID appears as some match's otherUserID. When
        // every dating already has a match, the list is returned untouched; this includes an empty
        // list, since all is true on empty. Otherwise matches are synced once and each dating is
        // checked against the refreshed list.
        return datingApi.getUserDatings()
            .map { datingList ->
                val datings = ArrayList(datingList)
                val toRemoves = mutableListOf<Dating>()
                val matches = MatchRepository.getInstance().getMatches()
                val isMatchesMatch =
                    datings.all { matches.any { match -> match.otherUserID == it.datingUserID } }
                if (isMatchesMatch) {
                    return@map datings
                }
                //loadmatches
                MessagesRepository.getInstance().syncMatches()
                val latestMatches = MatchRepository.getInstance().getMatches()
                // Example: datings with users 1, 2 and 3, and synced matches for 1 and 3, gives
                // hasNoMatch true only for user 2, so that dating is removed.
                for (dating in datings) {
                    val hasNoMatch =
                        latestMatches.none { match -> match.otherUserID == dating.datingUserID }
                    if (hasNoMatch) {
                        toRemoves.add(dating)
                    }
                }
                // Removal is done in a second loop because removing from datings while iterating
                // over it would throw ConcurrentModificationException.
                for (dating in toRemoves) {
                    datings.remove(dating)
                }

                datings
            }
            .compose(RxUtils.ioMainTransformer())
    }

    /**
     * createDating sends no datingID and no action. Every other write below sets datingID plus an
     * action string, and all of them go to the same POST endpoint.
     */
    fun createDating(userId: Long, datingTime: MutableList<TimeRange>): Observable<Dating> {
        val dating = Dating(datingUserID = userId, datingTime = datingTime)
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    fun updateDatingTime(datingId: Long, datingTime: MutableList<TimeRange>): Observable<Dating> {
        val dating = Dating(datingID = datingId, datingTime = datingTime, action = "updatetime")
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    fun cancelDating(datingId: Long, reason: String): Observable<Dating> {
        val dating = Dating(datingID = datingId, action = "cancel", comment = reason)
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    fun revokeDating(datingId: Long, reason: String): Observable<Dating> {
        val dating = Dating(datingID = datingId, action = "revoke", comment = reason)
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    /**
     * 拒绝一个约见申请
     * action = "reject"  datingID
     * */
    fun rejectDating(datingId: Long): Observable<Dating> {
        val dating = Dating(datingID = datingId, action = "reject")
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    /**
     * 接受一个约见申请
     * time 数组只有一个元素
     * action = "confirm" datingID  datingTime
     * */
    fun confirmDating(datingId: Long, datingTime: TimeRange): Observable<Dating> {
        // The chosen TimeRange is wrapped in a one-element list because datingTime is the same
        // list field that createDating fills with all proposed ranges.
        val dating =
            Dating(
                datingID = datingId,
                action = "confirm",
                datingTime = arrayListOf(datingTime)
            )
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    /**
     * 评论一个约见申请
     * action = "comment" datingID  reason
     * */
    fun commentDating(datingId: Long, comment: String): Observable<Dating> {
        val dating = Dating(datingID = datingId, comment = comment, action = "comment")
        return datingApi.postDating(dating).compose(RxUtils.ioMainTransformer())
    }

    /**
     * Like getSmallDatings and getMessagePopup, this returns the raw API Observable without
     * ioMainTransformer, so the subscriber decides the threads.
     */
    fun getDatingTimes(userID: String): Observable<DatingTime> = datingApi.getDatingTimes(userID)

    fun saveDatingHearts(hearts: DatingHearts): Observable<DatingHearts> =
        datingApi.postDatingHearts(hearts).compose(RxUtils.ioMainTransformer())

    fun getDatingsLiveByUser(otherUserId: Long): LiveData<ApiResponse<MutableList<Dating>>> =
        datingApi.getUserDatingsLiveByUser(otherUserId)

    /**
     * Both reads are Room LiveData over rows with updated = 1. The count falls to zero once
     * clearDatingStatus has run.
     */
    fun getDatingStatusCount() = obtainDatingDao().countUpdatedStatus()

    fun getDatingStatusList() = obtainDatingDao().getUpdatedStatuses()

    fun saveDatingStatus(datingStatus: DatingStatusEntity) {
        // The insert is handed to AndroidUtils.runInBackground instead of running directly, and so
        // is the flag reset below. deleteDatingStatus, by contrast, runs its query on the caller's
        // thread.
        AndroidUtils.runInBackground() {
            obtainDatingDao().insertStatus(datingStatus)
        }
    }


    fun clearDatingStatus() {
        AndroidUtils.runInBackground() {
            obtainDatingDao().resetUpdatedStatus()
        }
    }

    fun deleteDatingStatus(otherUserId: Long) {
        obtainDatingDao().deleteByOtherUserId(otherUserId)
    }


    fun getSmallDatingsLive(): LiveData<List<SmallDating>> = smallDatingsLiveData

    @SuppressLint("CheckResult")
    fun loadSmallDatings() {
        // Disposing the previous load first means only the latest request can post into
        // smallDatingsLiveData. On error nothing is posted, so observers keep the last list.
        smallDatingsLoad?.dispose()
        smallDatingsLoad = datingApi.getRunningSmallDatings()
            .subscribe({ smallDatingsLiveData.postValue(it) }, { })
    }

    /**
     * Holds the in-flight small-dating request. loadSmallDatings sets it and pause clears it.
     */
    private var smallDatingsLoad: Disposable? = null

    /**
     * The match list went out of sight: a small-dating load still running is dropped, so its
     * answer no longer updates the list nobody sees (the next loadSmallDatings fetches afresh).
     */
    fun pause() {
        smallDatingsLoad?.dispose()
        smallDatingsLoad = null
    }

    fun getSmallDatings(): Observable<MutableList<SmallDating>> = datingApi.getRunningSmallDatings()


    fun getDatingsByUser(otherUserId: Long): Observable<MutableList<Dating>> =
        datingApi.getUserDatingsByUser(otherUserId).compose(RxUtils.ioMainTransformer())

    fun getDialogVisible(): LiveData<Boolean> = dialogVisibleLiveData

    fun showDialog() {
        dialogVisibleLiveData.postValue(true)
    }

    /**
     * Observers receive the skipFirst view rather than the raw MutableLiveData. postDatingStatus
     * is the only writer in this class.
     */
    fun getDatingStatusLive(): LiveData<Pair<Long, DatingStatus>> =
        datingStatusLiveData.skipFirst()

    fun postDatingStatus(datingId: Long, datingStatus: DatingStatus) {
        datingStatusLiveData.postValue(Pair(datingId, datingStatus))
    }

    /**
     * Emits immediately to current subscribers as (datingId, status, userId). Observers must
     * destructure the triple in that same order.
     */
    fun pushDatingStatus(datingId: Long, datingStatus: String, userId: Long) {
        datingPushStatusSubject.onNext(Triple(datingId, datingStatus, userId))
    }

    /**
     * Delivery is moved to the main thread, so pushDatingStatus may be called from any thread.
     * observeLastMatch has no such switch and delivers on the emitting thread.
     */
    fun observeDatingPushStatus(): Observable<Triple<Long, String, Long>> =
        datingPushStatusSubject.observeOn(AndroidSchedulers.mainThread())

    fun emitLastMatch(datingId: Long) {
        lastMatchSubject.onNext(datingId)
    }

    fun observeLastMatch(): Observable<Long> = lastMatchSubject


    fun getPopWindow(popType: String): LiveData<ApiResponse<HomeDialogData>> =
        datingApi.getPopUpWindow(popType)

    fun getVoiceCallData(source: String): Observable<VoiceCallData> =
        datingApi.getVoiceCall(source).compose(RxUtils.ioMainTransformer())

    fun getMessagePopup(): Observable<NoBodyEntity> = datingApi.getPopUpMessage()

    fun submitContact(contactParam: ContactParam): Observable<NoBodyEntity> =
        datingApi.postContact(contactParam).compose(RxUtils.ioMainTransformer())

    fun getDatingById(datingId: Long): Observable<Dating> =
        datingApi.getDatingById(datingId).compose(RxUtils.ioMainTransformer())

    fun getVoiceCallThrough(channelName: String): Observable<VoiceCallThroughResp> =
        datingApi.getVoiceCallThrough(channelName).compose(RxUtils.ioMainTransformer())

    fun emitChannel(channelName: String) {
        channelSubject.onNext(channelName)
    }

    /**
     * Returns the subject itself, so callers can emit into it directly as well as subscribe.
     */
    fun getChannelSubject(): PublishSubject<String> {
        return channelSubject
    }

    private fun obtainDatingDao(): DatingStatusDao {
        // The DAO is looked up through XDb on every call rather than cached in a field.
        return XDb.getDatabase(BaseApplication.me).datingStatusDao
    }

    /**
     * The JVM initialises the holder on the first getInstance call, which makes creation lazy and
     * thread-safe without explicit locking.
     */
    private object SingletonHolder {
        @JvmField
        val instance = DatingRepository()
    }


    companion object {
        const val TAG = "DatingRepository"

        const val POP_CALL = "popCall"
        const val MESSAGE_CALL = "messageCall"
        const val MATCH_MAKER_FREE_EXPERIENCE = "matchMakerFreeExperience"
        const val MATCH_MAKER_AUDIO_CALL = "matchMakerAudioCall"
        const val MATCH_MAKER_AUDIO_CALL_V2 = "matchMakerAudioCallV2"
        const val WALLET_POPUP = "walletPopup"

        fun getInstance(): DatingRepository {
            return SingletonHolder.instance
        }
    }
}
