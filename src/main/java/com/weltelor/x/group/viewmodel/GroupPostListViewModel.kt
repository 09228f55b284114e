/*
 * Holds the paged post list for a single group activity and opens post creation for that
 * activity's group. Every feed member and action depends on groupActivity, which the caller must
 * set first.
 */
package com.weltelor.x.group.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.Listing
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.post.create.CreatePostAct
import com.weltelor.x.group.post.GroupPostRepository
import com.garvolia.common.android.animation.BaseApplication

class GroupPostListViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * Must be set before livePostList, either state stream, refresh, retry or createPost is
     * touched. Otherwise the lazy repoResult throws UninitializedPropertyAccessException, and the
     * Listing keeps whichever activity was set at first access.
     */
    lateinit var groupActivity: GroupActivity
    private val repoResult: Listing<Any> by lazy {
        GroupPostRepository.getActivityFeed(groupActivity)
    }

    val livePostList: LiveData<PagedList<Any>> by lazy {
        repoResult.pagedList
    }

    val initialNetworkState: LiveData<NetworkState> by lazy {
        repoResult.initialNetworkState
    }
    val loadMoreState: LiveData<NetworkState> by lazy {
        repoResult.loadMoreState
    }

    fun refresh() {
        repoResult.refresh()
    }
    fun retry() {
        repoResult.retry()
    }

    fun createPost() {
        // Requires groupActivity.groupInfo to be non-null because of the !! operator. It passes
        // the activity itself and from = 0 along with the group id.
        startActivity(
            CreatePostAct.createIntent(
                BaseApplication.me,
                groupActivity.groupInfo!!.id,
                activity = groupActivity,
                from = 0
            )
        )
    }
}
