/*
 * Pages the posts of one group activity from GroupApi into FeedPostViewBinder models. Keys are the
 * server's until cursor strings: the first request sends "0" and each response's until becomes the
 * next key. loadInitial blocks on the request while loadAfter subscribes asynchronously; both
 * report on initialState or afterState, store a retryAction on failure and stop paging once a page
 * is shorter than requested.
 */
package com.weltelor.x.group.post

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.weltelor.x.group.api.GroupApi
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.PostData
import com.weltelor.x.group.feed.FeedPostViewBinder.Model as PostModel

class GroupPostDataSource constructor(private val groupActivity: GroupActivity) : PageKeyedDataSource<String, Any>() {

    val initialState = MutableLiveData<NetworkState>()
    val afterState = MutableLiveData<NetworkState>()

    private var retryAction: (() -> Any)? = null
    private var endReached = false

    fun retry() {
        // Cleared before invoking so that a repeat failure can register its own retry.
        retryAction?.run {
            retryAction = null
            invoke()
        }
    }

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Any>) {
        initialState.postValue(NetworkState.LOADING_STATE)
        // The !! throws a NullPointerException if the activity's groupInfo or its id is null.
        GroupApi.api.getGroupPosts(groupId = groupActivity.groupInfo?.id!!, size = params.requestedLoadSize, until = "0", activityId = groupActivity.id).blockingSubscribe({
            val postList = it.posts
            val items = mutableListOf<Any>()
            postList?.forEach { post ->
                items.add(PostModel(post))
            }

            callback.onResult(items, null, it.until)
            val postCount = postList?.size ?: 0
            // A null or empty post list reports EMPTY and a partial one NO_MORE; either way
            // endReached blocks further loadAfter calls.
            if (postCount < params.requestedLoadSize) {
                if (postList == null || postList.isEmpty()) {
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

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Any>) {

    }

    @SuppressLint("CheckResult")
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Any>) {
        // Once a short page has been seen, no request is made and the callback is never called.
        if (endReached) return

        afterState.postValue(NetworkState.LOADING_STATE)
        GroupApi.api.getGroupPosts(groupId = groupActivity.groupInfo?.id!!, size = params.requestedLoadSize, until = params.key, activityId = groupActivity.id).subscribe({
            val postList = it.posts
            val items = mutableListOf<Any>()
            postList?.forEach { post ->
                items.add(PostModel(post))
            }

            callback.onResult(items, it.until)
            val postCount = postList?.size ?: 0
            if (postCount < params.requestedLoadSize) {
                endReached = true
                afterState.postValue(NetworkState.NO_MORE_STATE)
            } else {
                afterState.postValue(NetworkState.LOADED_STATE)
            }
            retryAction = null
        }, {
            afterState.postValue(NetworkState.FAILED_STATE)
            // Retrying reissues the request with the same key and the same callback.
            retryAction = { loadAfter(params, callback) }
        })
    }
}
