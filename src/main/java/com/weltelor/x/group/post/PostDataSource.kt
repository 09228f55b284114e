/*
 * Loads pages of posts keyed by a string cursor: the user's own posts when no tag is given, or one
 * group's posts filtered by the tag's id. loadInitial starts at cursor "0" and hands back the
 * answer's until value as the next key, which later arrives as params.key in loadAfter. Each load
 * reports progress through initialState or loadMoreState. A failed load stores itself in
 * retryAction so that retry can rerun it. A short page sets endReached, and updatePost stores the
 * post in the shared companion field, then invalidates this source.
 */
package com.weltelor.x.group.post

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.weltelor.x.group.api.GroupApi
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.feed.FeedPostViewBinder
import com.weltelor.x.group.feed.MyPostHeadAdapter

class PostDataSource(private val groupTag: GroupTag?, val source: Int, val userId: Long) : PageKeyedDataSource<String, Any>() {

    val initialState = MutableLiveData<NetworkState>()
    val loadMoreState = MutableLiveData<NetworkState>()
    /**
     * Holds the last failed load; any success clears it, so retry never reruns a load that has
     * since succeeded.
     */
    private var retryAction: (() -> Any)? = null
    /**
     * Per instance, so a source created after invalidation starts with false again.
     */
    private var endReached = false

    //缓存通过updatePost传入的post
    companion object {
        var cachedPost: Post? = null
    }

    fun retry() {
        // Cleared before invoking, so if the rerun fails again it stores its own new action.
        val action = retryAction
        retryAction = null
        action?.invoke()
    }

    fun updatePost(post: Post) {
        cachedPost = post
        invalidate()
    }

    @SuppressLint("CheckResult")
    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, Any>) {

        initialState.postValue(NetworkState.LOADING_STATE)
        val request = if (groupTag == null) {
            GroupApi.api.myPosts(params.requestedLoadSize, "0", userId)
        } else {
            GroupApi.api.getGroupPosts(groupTag.groupId, params.requestedLoadSize, "0", tagId = groupTag.id)
        }

        request.subscribe({
            val postData = it
            // An answer without a post list counts as an empty page.
            val posts = postData.posts ?: ArrayList()
            if (posts != null) {
                val list = ArrayList<Any>()
                // Only TYPE_TAG sources put a header row ahead of the posts.
                if (source == PostSourceType.TYPE_TAG) {
                    // The header model carries the user id in id and the totals in totalPostsNum and
                    // totalThumbsUpNum.
                    val headerPost = Post(id = userId, isHead = true, totalPostsNum = postData.totalPostsNum, totalThumbsUpNum = postData.totalThumbsUpNum)
                    list.add(MyPostHeadAdapter.Model(headerPost))
                }
                posts.forEach { list.add(FeedPostViewBinder.Model(it)) }
                // A null previous key means nothing is requested before the first page.
                callback.onResult(list, null, postData.until)
                // For example, with 20 requested, 7 posts give NO_MORE_STATE, 0 give EMPTY_STATE,
                // and 20 give LOADED_STATE and leave loading open.
                if (posts.size < params.requestedLoadSize) {
                    if (posts.isEmpty()) {
                        initialState.postValue(NetworkState.EMPTY_STATE)
                    } else {
                        initialState.postValue(NetworkState.NO_MORE_STATE)
                    }
                    endReached = true
                } else {
                    initialState.postValue(NetworkState.LOADED_STATE)
                }
            }
            retryAction = null

        }, {
            initialState.postValue(NetworkState.FAILED_STATE)
            // The rerun reuses the same params and callback, so its result fills the same page
            // request.
            retryAction = {
                loadInitial(params, callback)
            }
        })
    }

    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, Any>) {
    }

    //连续加载跟进
    @SuppressLint("CheckResult")
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, Any>) {
        // Returning without calling the callback means no further page is delivered.
        if (endReached) return
        loadMoreState.postValue(NetworkState.LOADING_STATE)
        val request = if (groupTag == null) {
            GroupApi.api.myPosts(params.requestedLoadSize, params.key, userId)
        } else {
            GroupApi.api.getGroupPosts(groupTag.groupId, params.requestedLoadSize, params.key, tagId = groupTag.id)
        }
        request.subscribe({
            val postData = it
            // An answer without a post list counts as an empty page.
            val posts = postData.posts ?: ArrayList()
            if (posts != null) {
                val list = ArrayList<Any>()
                posts.forEach { list.add(FeedPostViewBinder.Model(it)) }
                callback.onResult(list, postData.until)
                // An empty follow-up page is reported as NO_MORE_STATE, not EMPTY_STATE.
                if (posts.size < params.requestedLoadSize) {
                    endReached = true
                    loadMoreState.postValue(NetworkState.NO_MORE_STATE)
                } else {
                    loadMoreState.postValue(NetworkState.LOADED_STATE)
                }
            }
            retryAction = null
        }, {
            loadMoreState.postValue(NetworkState.FAILED_STATE)
            retryAction = {
                loadAfter(params, callback)
            }
        })
    }
}
