/*
 * Keeps two local tables in step with a paged remote endpoint: likes this user received and likes
 * this user gave. It exposes them as counts, id lists and paged LiveData. Each sync runs on a
 * background thread and seeds a placeholder row on its first run. It then pulls pages of 100 newer
 * than the latest stored remote time under that table's own lock, and trims the table to 2100
 * rows. Preferences hold the server totals, using -1 as a never-synced marker that
 * resetLikeCounters restores. getSeeViewData picks its paged source from the current user's
 * membership and an experiment flag, and a separate daily like counter is keyed by a yyyyMMdd date
 * string.
 */
package com.weltelor.x.like.relationship

import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.weltelor.x.common.config.repository.ConfigRepository as ConfigProvider
import com.weltelor.x.db.XDb
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.api.LikeApi
import com.weltelor.x.like.data.LikeCountData
import com.weltelor.x.like.data.LikeCountStore
import com.weltelor.x.like.data.LikeRelationship
import com.weltelor.x.like.data.ReceiveLikeRelationship
import com.weltelor.x.like.data.RelationsResp
import com.weltelor.x.like.data.SinglesSeeReq
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.utils.livedata.changedOnUser
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.IntPreference
import com.garvolia.common.android.j.prefs.LongPreference
import io.reactivex.Observable
import java.text.SimpleDateFormat

object RelationshipRepository {

    const val TAG = "RelationshipRepository"

    /**
     * Cap on rows kept in each table after a sync, and also the maxSize of every paged list built
     * here.
     */
    private const val MAX_STORED_LIKES = 2100

    /**
     * Set to true by a received-likes sync whose page held any users. The JvmName on both
     * accessors is needed because Kotlin's default names would clash with the explicit
     * getReceiveLikesLoaded and setReceiveLikesLoaded below.
     */
    var receiveLikesLoaded = false
        @JvmName("receiveLikesLoaded") get
        @JvmName("receiveLikesLoaded") set

    /** receiveLikesLoaded in the accessor form the chat list's see row calls. */
    fun getReceiveLikesLoaded(): Boolean = receiveLikesLoaded

    fun setReceiveLikesLoaded(loaded: Boolean) {
        receiveLikesLoaded = loaded
    }

    private val likeApi = LikeApi.api
    /**
     * Server total of received likes. A value of -1 means no sync since install or since the last
     * resetLikeCounters.
     */
    private val receivedLikeCountStore = LongPreference("received_like_count_2", -1L, false)
    private val myLikeCountStore = LongPreference("my_like_count", -1L, false)

    /**
     * Read during the received sync: a stored value of 3 or less (null counts as 0) lets a
     * non-empty page re-insert the SEE_ITEM_ID conversation with 1 in place of 0.
     */
    val EMPTY_STATE = IntPreference("", 0)

    /**
     * Each table has its own lock, so a received sync and a given sync can run together, but two
     * syncs of the same table cannot interleave.
     */
    private val receiveLock = Any()
    private val likeLock = Any()

    /**
     * Both lists are overwritten by every received page, so after a multi-page sync they hold the
     * last page's values.
     */
    var turnOverIds: List<Long>? = null
    var boughtIds: MutableList<Long>? = null

    /**
     * Runs on a background thread because the sync blocks on network calls and database writes.
     */
    fun syncReceiveLikesInBackground() {
        AndroidUtils.runInBackground {
            syncReceiveLikes()
        }
    }

    private fun syncReceiveLikes() {
        // A stored count of -1 marks the first sync: seed a placeholder row.
        if (receivedLikeCountStore.get() == -1L) {
            getReceiveLikeDao().insert(
                ReceiveLikeRelationship(
                    otherUserId = -1L,
                    updatedTime = Long.MAX_VALUE,
                    isRemote = false
                )
            )
            // Setting the count to 0 means the placeholder is inserted only once until
            // resetLikeCounters puts -1 back.
            receivedLikeCountStore.set(0)
        }
        // The SEE_ITEM_ID conversation must exist before the sync loop can update it.
        if (MessagesRepository.getInstance().getConversation(Conversation.SEE_ITEM_ID) == null) {
            MessagesRepository.getInstance().insertConversation(Conversation(Conversation.SEE_ITEM_ID, null, 0))
        }

        synchronized(receiveLock) {
            // Pull pages of 100 until a shorter page arrives or the request fails.
            var itemCount: Int = Int.MAX_VALUE
            // Refreshed from the DAO before each request, so each page starts at the newest remote
            // time the previous page stored. While the DAO returns null, the previous value
            // (initially 0) is kept.
            var latestRemoteTime = 0L
            while (itemCount >= 100) {
                getReceiveLikeDao().getLatestRemoteTime()?.let { latestRemoteTime = it }
                // Type 2 requests received likes. blockingSubscribe runs the callbacks on this
                // thread, so itemCount is updated before the while condition is checked again.
                likeApi.relationships(2, latestRemoteTime, 100)
                    .blockingSubscribe({ likeData ->
                        if (!likeData.data.isNullOrEmpty()) {
                            if ((EMPTY_STATE.get() ?: 0) <= 3) {
                                MessagesRepository.getInstance().insertConversation(
                                    Conversation(
                                        Conversation.SEE_ITEM_ID,
                                        null,
                                        1
                                    )
                                )
                            }
                            receiveLikesLoaded = true
                        }
                        // Every user needs a non-null id. The like time for type 2 falls back to 0
                        // when UserUtils returns null.
                        likeData.data?.let { users ->
                            users.forEach { element ->
                                val item = ReceiveLikeRelationship(
                                    otherUserId = element.id!!,
                                    otherUser = element,
                                    updatedTime = UserUtils.getLikeTime(element, 2) ?: 0
                                )
                                getReceiveLikeDao().insert(item)
                            }
                            // For example, a page of 100 users keeps the loop going, a page of 37
                            // ends it, and null data sets 0 and ends it.
                            itemCount = users.size
                        } ?: run { itemCount = 0 }
                        // Writes the server total only when it differs from the stored value.
                        if (receivedLikeCountStore.get() != likeData.total) receivedLikeCountStore.set(
                            likeData.total
                        )
                        turnOverIds = likeData.turnOverIds
                        boughtIds = likeData.boughtIds as MutableList<Long>?
                    }, { itemCount = 0 })
            }
            // Trimming runs after the loop while the lock is still held, so no page insert can
            // race with the delete.
            trimReceiveLikes()
        }
    }

    fun syncLikesInBackground() {
        AndroidUtils.runInBackground {
            syncLikes()
        }
    }

    /**
     * Same paging loop as syncReceiveLikes, but with request type 1, the given-likes DAO, and no
     * conversation or loaded-flag updates.
     */
    private fun syncLikes() {
        // A stored count of -1 marks the first sync: seed a placeholder row.
        if (myLikeCountStore.get() == -1L) {
            getLikeDao().insert(
                LikeRelationship(
                    otherUserId = -1L,
                    updatedTime = Long.MAX_VALUE,
                    isRemote = false
                )
            )
            myLikeCountStore.set(0)
        }
        synchronized(likeLock) {
            // Pull pages of 100 until a shorter page arrives or the request fails.
            var itemCount: Int = Int.MAX_VALUE
            var latestRemoteTime = 0L
            while (itemCount >= 100) {
                getLikeDao().getLatestRemoteTime()?.let { latestRemoteTime = it }
                likeApi.relationships(1, latestRemoteTime, 100)
                    .blockingSubscribe({ likeData ->
                        likeData.data?.let { users ->
                            users.forEach { element ->
                                val item = LikeRelationship(
                                    otherUserId = element.id!!,
                                    otherUser = element,
                                    updatedTime = UserUtils.getLikeTime(element, 1) ?: 0
                                )
                                getLikeDao().insert(item)
                            }
                            itemCount = users.size
                        } ?: run { itemCount = 0 }
                        if (myLikeCountStore.get() != likeData.total) myLikeCountStore.set(likeData.total)
                    }, { itemCount = 0 })
            }
            trimLikes()
        }
    }

    /**
     * Every paged source here uses pages of 100, no placeholders, and holds at most
     * MAX_STORED_LIKES items in memory.
     */
    private fun getPagedReceiveLikes() = getReceiveLikeDao().getPagedAll().toLiveData(
        Config(
            pageSize = 100,
            maxSize = MAX_STORED_LIKES,
            enablePlaceholders = false
        )
    )

    private fun _getPagedReceivePendingLikes() =
        getReceiveLikeDao().getPagedFirstPage().toLiveData(
            Config(
                pageSize = 100,
                maxSize = MAX_STORED_LIKES,
                enablePlaceholders = false
            )
        )

    private fun _getHistoryPendingLikes() =
        getReceiveLikeDao().getPagedLimit101().toLiveData(
            Config(
                pageSize = 100,
                maxSize = MAX_STORED_LIKES,
                enablePlaceholders = false
            )
        )

    private fun _getPagedReceiveLikeVipExtra() =
        getReceiveLikeDao().getPagedValid().toLiveData(
            Config(
                pageSize = 100,
                maxSize = MAX_STORED_LIKES,
                enablePlaceholders = false
            )
        )

    private fun getPagedLikes() = getLikeDao().getPagedAll().toLiveData(
        Config(
            pageSize = 100,
            maxSize = MAX_STORED_LIKES,
            enablePlaceholders = false
        )
    )

    private fun _getPagedLikesNormalExtra() =
        getLikeDao().getPagedRemote().toLiveData(
            Config(
                pageSize = 100,
                maxSize = MAX_STORED_LIKES,
                enablePlaceholders = false
            )
        )

    /**
     * Returns at most 200 other-user ids.
     */
    fun getReceiveLikeIds() = getReceiveLikeDao().getOtherUserIds(200)

    fun getLikeIds() = getLikeDao().getOtherUserIds(200)

    fun getReceivedLikesLive() = getReceiveLikeDao().getLiveRecent(1)

    fun getReceivedPendingLikesLive() = getReceiveLikeDao().getLiveRecent(4)

    fun getLikesLive() = getLikeDao().getLiveAll()

    fun deleteReceiveLike(id: Long) {
        getReceiveLikeDao().deleteByOtherUserId(id)
    }

    fun deleteLike(id: Long) {
        getLikeDao().deleteByOtherUserId(id)
    }

    /**
     * distinctUntilChanged stops repeat emissions when a table write leaves the count unchanged.
     */
    fun getReceivedLikeCountLive() =
        getReceiveLikeDao().getValidCountLive().distinctUntilChanged()

    fun getLikeCountLive() = getLikeDao().getValidCountLive().distinctUntilChanged()

    /**
     * Each holder pairs a membership flag with the current paged list. The list is a var and may
     * be null.
     */
    data class SeeViewData(val isSeeVip: Boolean, var list: PagedList<ReceiveLikeRelationship>? = null)
    data class LikeViewData(val isMVip: Boolean, var list: PagedList<LikeRelationship>? = null)

    fun getSeeViewData(): LiveData<SeeViewData> {
        // switchMap rebuilds the paged source whenever the user changes. VIP users and see members
        // get the full list. The others get the limited source chosen by the experiment flag.
        return UserRepository.getCurrentUserLiveData().changedOnUser().switchMap { user ->
            if (UserUtils.isVip(user) || UserUtils.isSeeVip(user)) {
                // This branch covers VIP and see members, so the flag is always true.
                getPagedReceiveLikes().map {
                    SeeViewData(true, it)
                }
            } else if (ConfigProvider.getInstance().isSeeCoinExperimentEnabled()) {
                // The first branch already returned for VIP users, so isVip is false here and in
                // the branch below.
                _getHistoryPendingLikes().map { SeeViewData(UserUtils.isVip(user), it) }
            } else {
                _getPagedReceivePendingLikes().map { SeeViewData(UserUtils.isVip(user), it) }
            }
        }
    }

    /**
     * Unlike getSeeViewData, this does not follow user changes, and the flag is always false.
     */
    fun getLikeViewData(): LiveData<LikeViewData> {
        return getPagedLikes().map {
            LikeViewData(false, it)
        }
    }

    fun getUnreadReceivedLikeCount() = getReceiveLikeDao().getUnreadCountLive()

    fun clearReceiveLikes() {
        getReceiveLikeDao().markAllRead()
    }

    fun getReceiveLikeSize(): Int = getReceiveLikeDao().getValidCount()

    fun getLikeSize(): Int = getLikeDao().getValidCount()

    /**
     * For example, 1999 gives "1999" and 2000 gives "1999+".
     */
    fun formatLikeCount(count: Int): String {
        return if (count <= 1999) count.toString() else "1999+"
    }

    fun recordReceiveLikeUser(otherUser: User) {
        AndroidUtils.runInBackground {
            // Runs on a background thread. The user id must be non-null, or the background task
            // throws.
            getReceiveLikeDao().updateOtherUser(otherUser.id!!, otherUser)
        }
    }

    fun recordLikeUser(otherUser: User) {
        AndroidUtils.runInBackground {
            getLikeDao().updateOtherUser(otherUser.id!!, otherUser)
        }
    }

    /**
     * Inserts on the caller's thread, unlike recordLikeUser.
     */
    fun insertLike(relationship: LikeRelationship) {
        getLikeDao().insert(relationship)
    }

    fun getTodayLikeCount(): Int {
        // The store holds a (date, count) pair. A pair saved on another date yields 0, so the
        // count starts over on the first read of a new day.
        return LikeCountStore().get()?.likeCount?.takeIf { it.first == getTodayDate() }?.second ?: 0
    }

    /**
     * Builds on getTodayLikeCount, so the first increment on a new day stores 1.
     */
    fun incrementTodayLikeCount() {
        val todayCount = getTodayLikeCount()
        LikeCountStore().set(LikeCountData(Pair(getTodayDate(), todayCount + 1)))
    }

    /**
     * Day key in yyyyMMdd form, using the default time zone and the time HeaderInterceptor
     * reports.
     */
    private fun getTodayDate() =
        SimpleDateFormat("yyyyMMdd").format(HeaderInterceptor.getCurrentTime().time)

    private fun trimLikes() {
        val count = getLikeDao().getCount()
        if (count > MAX_STORED_LIKES) {
            // For example, 2150 rows pass the 50 oldest rows to deleteAll.
            val oldest = getLikeDao().getOldest(count - MAX_STORED_LIKES)
            getLikeDao().deleteAll(oldest)
        }
    }

    /**
     * Same trimming as trimLikes, applied to the received table.
     */
    private fun trimReceiveLikes() {
        val count = getReceiveLikeDao().getCount()
        if (count > MAX_STORED_LIKES) {
            val oldest = getReceiveLikeDao().getOldest(count - MAX_STORED_LIKES)
            getReceiveLikeDao().deleteAll(oldest)
        }
    }

    /**
     * Restoring -1 makes the next sync of each table insert its placeholder row again.
     */
    fun resetLikeCounters() {
        myLikeCountStore.set(-1)
        receivedLikeCountStore.set(-1)
    }

    /**
     * A null read gives 0. Before the first sync this returns -1.
     */
    fun getReceivedLikeCount(): Long {
        return receivedLikeCountStore.get() ?: 0L
    }

    /**
     * Returns the API Observable unsubscribed, so the request runs only when the caller
     * subscribes.
     */
    fun fetchRelations(turnoverId: Long): Observable<RelationsResp> =
        likeApi.getSeeUsers(turnoverId)

    fun markSinglesSeen(turnoverId: Long, turnOverUids: List<Long>) {
        // Fire-and-forget call: emitted items are dropped and any error is swallowed by
        // onErrorComplete.
        likeApi.singlesSee(turnoverId, SinglesSeeReq(turnOverUids)).ignoreElements().onErrorComplete().subscribe()
    }

    fun insertReceiveLike(relationship: ReceiveLikeRelationship) {
        getReceiveLikeDao().insert(relationship)
    }

    /**
     * Looks up the DAO on each call through the database for the application instance.
     */
    private fun getReceiveLikeDao() = BaseApplication.me.let { XDb.getDatabase(it).getReceiveLikeRelationshipDao() }

    private fun getLikeDao() = BaseApplication.me.let { XDb.getDatabase(it).getLikeRelationshipDao() }
}
