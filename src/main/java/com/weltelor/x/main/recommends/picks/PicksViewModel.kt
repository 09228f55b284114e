/*
 * Drives the picks screen through one LiveData that pairs a PicksState with an optional payload.
 * loadPicks either posts IS_NOT_VIP straight away or fetches users, saves their ids through
 * PicksSaver, and then posts EMPTY, CONTENT or an error state. reloadPicks repeats this using the
 * current user's VIP flag. For CONTENT the payload is a pair of the user list and an Int?.
 * getContentUsers, containsUser and updateRelationship read that list back from state, so they do
 * nothing unless CONTENT was posted first.
 */
package com.weltelor.x.main.recommends.picks

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.Relationship
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.recommends.RecommendViewModel
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.RecommendRepo
import com.weltelor.x.repository.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class PicksViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    enum class PicksState {
        LOADING,
        CONTENT,
        IS_NOT_VIP,
        EMPTY,
        NET_ERROR
    }

    val currentUser = UserRepository.getCurrentUserLiveData()
    /**
     * The payload is null for every state except CONTENT, where it is Pair<MutableList<User>,
     * Int?>; the Int is 0 after a load and null after updateRelationship.
     */
    val state = MutableLiveData<Pair<PicksState, Any?>>()

    val timeoutMillis: Long = 600L

    lateinit var parentViewModel: RecommendViewModel

    fun refreshIfPresent(userId:Long) {
        // Reloads only when the user is in the list on screen, so an event for an id that is not
        // shown sends no request.
        if (containsUser(userId)) {
            reloadPicks()
        }
    }

    /**
     * Returns null in any state other than CONTENT; the cast depends on the payload shape posted
     * by loadPicks and updateRelationship.
     */
    private fun getContentUsers():MutableList<User>? {
        return state.value?.let {
            if (it.first == PicksState.CONTENT) {
                (it.second as Pair<MutableList<User>, Int?>).first
            } else null
        }
    }

    private fun containsUser(userId:Long): Boolean {
        return state.value?.let {
            if (it.first == PicksState.CONTENT) {
                getContentUsers()?.let {
                    it.firstOrNull() { it.id == userId } != null
                } ?: false
            } else false
        } ?: false
    }

    @SuppressLint("CheckResult")
    fun loadPicks(isVip:Boolean) {
        // Non-VIP users get IS_NOT_VIP at once, with no request.
        if (isVip) {
            // postValue hands each state to the main thread, so the Rx callbacks below may run on
            // any thread.
            state.postValue(PicksState.LOADING to null)
            RecommendRepo.getUsers()
                    .map(PassThroughMapper)
                    .doOnNext(PicksSaver)
                    .subscribe({ list ->
                        if (list.isNullOrEmpty()) {
                            state.postValue(PicksState.EMPTY to null)
                        } else {
                            state.postValue(PicksState.CONTENT to (list to 0 as Int?))
                        }
                    }, { t ->
                        ErrorHandler2.dispatch(t, { code, _ ->
                            if (code != -7001) {
                                // Error code -7001 is the only code that maps to IS_NOT_VIP; every
                                // other code from this callback, and any error sent to the second
                                // callback, shows NET_ERROR.
                                state.postValue(PicksState.NET_ERROR to null)
                            } else {
                                state.postValue(PicksState.IS_NOT_VIP to null)
                            }
                        }, { _, _ ->
                            state.postValue(PicksState.NET_ERROR to null)
                        })
                    })
        } else {
            state.postValue(PicksState.IS_NOT_VIP to null)
        }
    }

    fun reloadPicks() {
        // Uses the VIP flag of the cached current user value at the moment of the call.
        loadPicks(UserUtils.isVip(currentUser.value))
    }

    object PassThroughMapper: Function<List<User>, List<User>> {
        override fun apply(t: List<User>): List<User> {
            return t
        }
    }

    object PicksSaver: Consumer<List<User>> {
        override fun accept(data: List<User>) {
            savePicks(data)
        }

        // Stores the ids of the latest picks as JSON
        fun savePicks(data: List<User>) {
            // Ids are stored as strings, so users 12 and 34 become the JSON array ["12","34"].
            val idList = data.map { it.id.toString() }
            val saved = LastPicksCache.store.get()
            val savedIds = (try {
                JsonCodec.get().fromJson(saved, Collection::class.java)
            } catch (e: Exception) {
                null
            }) as Collection<Any?>?
            if ((savedIds != null || idList.isEmpty()) && savedIds != null) {
                savedIds.containsAll(idList)
            }
            // The new id list replaces the saved one whatever was read above; if serialising
            // throws, null is written instead.
            LastPicksCache.store.set(try { JsonCodec.get().toJson(idList) } catch(e: Exception) { null })
        }
    }

    /**
     * Marks the matching user with Relationship(7) in place and reposts the same list so observers
     * redraw; outside CONTENT nothing happens.
     */
    fun updateRelationship(userId:Long) {
        getContentUsers()?.let { userList ->
            userList.firstOrNull{ it.id == userId }?.let { it.relationship = Relationship(7) }

            state.postValue(PicksState.CONTENT to (userList to null))
        }
    }

    /**
     * Asks for the opposite gender: a female current user gets "male" users, and anyone else gets
     * "female".
     */
    fun fetchPicks() = UserUtils.isFemale(UserRepository.getCurrentUser()).let {
            if (it) RecommendRepo.getUsersLiveData("male")
            else RecommendRepo.getUsersLiveData("female")
    }

    @SuppressLint("CheckResult")
    fun postRelation(user: User) {
        // The loading indicator is hidden on both success and error; on success, the returned
        // other user id is marked in the shown list.
        RelationshipRepository.postRelation(5, user, 1)
                .doOnSubscribe { showLoading() }
                .subscribe({ data ->
                    data.otherUserID?.let { updateRelationship(it) }
                    hideLoading()
                }, { _ ->
                    hideLoading()
                })
    }
}
