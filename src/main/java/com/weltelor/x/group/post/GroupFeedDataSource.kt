/*
 * Pages the group home feed from GroupPostRepository into a mixed list of view models. Keys are
 * page numbers starting at 0; loadInitial blocks until the first page arrives, while loadAfter
 * subscribes asynchronously. Each load reports on initialState or afterState, stores the failed
 * call in retryAction for retry(), and sets endReached when a page comes back shorter than
 * requested.
 */
package com.weltelor.x.group.post

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.weltelor.x.group.data.GroupFeedRawData
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.feed.FeedPostViewBinder.Model as PostModel
import com.weltelor.x.group.feed.GroupActivityDelegate.Model as ActivityModel
import com.weltelor.x.group.feed.GroupFeedDelegate.Model as GroupFeedModel

class GroupFeedDataSource : PageKeyedDataSource<Int, Any>() {

    val initialState = MutableLiveData<NetworkState>()
    val afterState = MutableLiveData<NetworkState>()

    private var retryAction: (() -> Any)? = null
    private var endReached = false

    fun retry() {
        // The action is cleared before it runs, so a retry that fails again can store its own
        // action instead of being wiped.
        retryAction?.run {
            retryAction = null
            invoke()
        }
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Any>) {
        initialState.postValue(NetworkState.LOADING_STATE)
        val firstPageKey = 0
        // blockingSubscribe delivers the result before loadInitial returns; the page after 0 is
        // keyed 1.
        GroupPostRepository.fetchFeedRawData(params.requestedLoadSize, firstPageKey).blockingSubscribe({
            callback.onResult(buildItems(it), null, firstPageKey + 1)
            val feedSize = it.groupFeeds?.size ?: 0
            // A short page ends paging: with zero feeds the state is EMPTY, otherwise NO_MORE, so
            // 20 requested and 7 returned gives NO_MORE.
            if (feedSize < params.requestedLoadSize) {
                if (it.groupFeeds.isNullOrEmpty()) {
                    initialState.postValue(NetworkState.EMPTY_STATE)
                } else {
                    initialState.postValue(NetworkState.NO_MORE_STATE)
                }
                endReached = true
            } else {
                initialState.postValue(NetworkState.LOADED_STATE)
            }
            retryAction = null
        }, {
            initialState.postValue(NetworkState.FAILED_STATE)
            retryAction = { loadInitial(params, callback) }
        })
    }

    fun buildItems(rawData: GroupFeedRawData): List<Any> {
        val items = mutableListOf<Any>()
        val joinedGroups = rawData.groups
        // The header model goes in front of everything, and the group list is also published to
        // the repository's groupsLiveData.
        if (joinedGroups != null && joinedGroups.isNotEmpty()) {
            GroupPostRepository.groupsLiveData.postValue(joinedGroups)
            items.add(0, GroupFeedModel(joinedGroups))
        }
        val groupFeeds = rawData.groupFeeds

        groupFeeds?.forEach {
            it.post?.let { post ->
                items.add(PostModel(post))
            }
            // Only the first activity of a feed becomes a card, paired with that feed's topPost;
            // one feed can yield both a post item and an activity item.
            it.activities?.apply {
                if (this.isNotEmpty()) {
                    val activity = this.first()
                    items.add(ActivityModel(activity, it.topPost))
                }
            }
        }
        return items
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {

    }

    @SuppressLint("CheckResult")
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
        // After a short page nothing is requested and the callback is left uncalled.
        if (endReached) return

        afterState.postValue(NetworkState.LOADING_STATE)
        GroupPostRepository.fetchFeedRawData(params.requestedLoadSize, params.key).subscribe({
            callback.onResult(buildItems(it), 1)
            val feedSize = it.groupFeeds?.size ?: 0
            if (feedSize < params.requestedLoadSize) {
                endReached = true
                afterState.postValue(NetworkState.NO_MORE_STATE)
            } else {
                afterState.postValue(NetworkState.LOADED_STATE)
            }
            retryAction = null
        }, {
            afterState.postValue(NetworkState.FAILED_STATE)
            retryAction = { loadAfter(params, callback) }
        })
    }
}
