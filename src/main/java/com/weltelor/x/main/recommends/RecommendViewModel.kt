/*
 * Holds the LiveData that a recommend screen observes and forwards tab, timestamp, badge and
 * pairing events to a shared MainViewModel. Most forwarding methods write to mainVm, so it must be
 * assigned before they run.
 */
package com.weltelor.x.main.recommends

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.main.MainViewModel
import com.weltelor.x.main.recommends.recommend.view.swipe.SwipeModel
import com.weltelor.x.network.api.body.PostRelationResp
import com.weltelor.x.repository.UserRepository

class RecommendViewModel : ViewModel() {
    val pageIndex: MutableLiveData<Int> = MutableLiveData()
    val swipeResult = MutableLiveData<Triple<User, SwipeModel, PostRelationResp>>()
    val reloadEvent = MutableLiveData<Unit>()

    /**
     * If this is read before assignment, Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mainVm: MainViewModel
    var lastTimestamp: Long = 0

    val dialogLiveData = MutableLiveData<Pair<String?, String?>?>()
    val dismissEvent = MutableLiveData<Unit>()

    val currentUser = UserRepository.getCurrentUserLiveData()

    val enabledLiveData = MutableLiveData<Boolean>()
    val clearEvent = MutableLiveData<Unit>()

    val pairLiveData = MutableLiveData<Pair<Int, User?>>()

    var tabIndex = 0

    /**
     * Tab 0 republishes the saved timestamp and tab 1 publishes 0. Any other index only updates
     * tabIndex and leaves latestTime as it was.
     */
    fun onTabSelected(tab: Int) {
        tabIndex = tab
        when (tab) {
            0 -> {
                mainVm.latestTime.postValue(lastTimestamp)
            }
            1 -> {
                mainVm.latestTime.postValue(0)
            }
        }
    }

    /**
     * The timestamp is always saved but published only while tab 0 is selected. For example, an
     * update to 500 on tab 1 is held until onTabSelected(0) posts 500.
     */
    fun onTimestampUpdated(timestamp: Long) {
        lastTimestamp = timestamp
        if (tabIndex == 0) {
            mainVm.latestTime.postValue(timestamp)
        }
    }

    fun postClearEvent() {
        mainVm.refreshTrigger.postValue(Unit)
    }

    fun postBadgeCount(i: Int) {
        mainVm.pendingCount.postValue(i)
    }

    /**
     * postValue delivers on the main thread, and several quick posts may reach observers as only
     * the last.
     */
    fun postSwipeResult(other: User, me: User, i: Int) {
        mainVm.pairResult.postValue(Triple(other, me, i))
    }

    /** Asks the main screen for the matchmaker between [other] and [me] ([type] 1 from a swipe, 2 from the VIP entry). */
    fun requestMatchMaker(other: User, me: User, type: Int) = postSwipeResult(other, me, type)

    fun postUser(otherUser: User) {
        mainVm.targetUser.postValue(otherUser)

    }
}
