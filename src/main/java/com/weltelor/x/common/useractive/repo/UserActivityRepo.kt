/*
 * Caches active times for two id lists from RelationshipRepository: getReceiveLikeIds fills
 * likeActiveTimes and getLikeIds fills myLikeActiveTimes. Each load method hands its fetch to
 * TaskExecutor. On success the fetch replaces its map, posts to its LiveData, then calls the
 * optional callback.
 */
package com.weltelor.x.common.useractive.repo

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.common.useractive.api.UserActiveTimeApi
import com.weltelor.x.common.useractive.data.UserIdsForActiveTime
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.app.utils.TaskExecutor
import io.reactivex.functions.Consumer
import java.util.Date
import kotlin.jvm.JvmField

class UserActivityRepo private constructor() {

    /**
     * The holder object is initialized on first access, so the single instance is built the first
     * time getInstance is called.
     */
    private object SingletonHolder {
        @JvmField
        val instance = UserActivityRepo()
    }

    private val api = UserActiveTimeApi.api

    companion object {
        const val TAG = "UserActivityRepo"

        fun getInstance(): UserActivityRepo {
            return SingletonHolder.instance
        }
    }

    /**
     * Keyed by userID; a value is null when the response gave no ActiveTime. Each map is replaced
     * whole on every successful fetch, never edited in place.
     */
    var likeActiveTimes = hashMapOf<Long, Date?>()
    var myLikeActiveTimes = hashMapOf<Long, Date?>()

    /**
     * Carries no data: a posted Unit only signals that likeActiveTimes was replaced.
     */
    var likeLiveData = MutableLiveData<Unit>()

    var myLikeLiveData = MutableLiveData<Unit>()

    /**
     * 读取喜欢我的人的活跃时间
     */
    fun loadLikeActiveTimes(callback: (() -> Unit)? = null) {
        TaskExecutor.execute {
            fetchLikeActiveTimes(callback)
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchLikeActiveTimes(callback: (() -> Unit)? = null) {
        val ids = RelationshipRepository.getReceiveLikeIds()
        api.fetchUserActiveTimes(UserIdsForActiveTime(ids))
            .subscribe({
                // Built fresh, so users missing from this response drop out; a userID listed twice
                // keeps its last ActiveTime.
                val userTimes = hashMapOf<Long, Date?>()
                it.forEach { userTime ->
                    userTimes[userTime.userID] = userTime.ActiveTime
                }
                likeActiveTimes = userTimes
                // postValue works from any thread; on error neither the LiveData nor the callback
                // fires.
                likeLiveData.postValue(Unit)
                callback?.invoke()
            }, RefreshErrorHandler)
    }

    // Errors are ignored.
    private object RefreshErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * 读取我喜欢的人的活跃时间
     */
    fun loadMyLikeActiveTimes(callback: (() -> Unit)? = null) {
        TaskExecutor.execute {
            fetchMyLikeActiveTimes(callback)
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchMyLikeActiveTimes(callback: (() -> Unit)? = null) {
        // The ids come from getLikeIds, and the results go to myLikeActiveTimes.
        val ids = RelationshipRepository.getLikeIds()
        api.fetchUserActiveTimes(UserIdsForActiveTime(ids))
            .subscribe({
                val userTimes = hashMapOf<Long, Date?>()
                it.forEach { userTime ->
                    userTimes[userTime.userID] = userTime.ActiveTime
                }
                myLikeActiveTimes = userTimes
                myLikeLiveData.postValue(Unit)
                callback?.invoke()
            }, ReloadErrorHandler)
    }

    // Errors are ignored.
    private object ReloadErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}
