/*
 * Exposes one group tag's paged post feed, its load states and the current user, passing refresh
 * and retry to a single lazily built repository result.
 */
package com.weltelor.x.group.post.group.postlist

import androidx.lifecycle.LiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.group.post.PostSourceType
import com.weltelor.x.repository.UserRepository

class GroupPostViewModel(xvm: SharedViewModel) :BaseViewModel(xvm){

    /**
     * Set this before using any feed member: the first access builds the feed from it once, so
     * later changes are ignored.
     */
    lateinit var group: GroupTag

    private val repoResult by lazy {
        GroupPostRepository.getTagFeed(group, PostSourceType.TYPE_DEFAULT)
    }

    /**
     * All three share one repoResult, so they track the same feed.
     */
    val livePostList by lazy { repoResult.pagedList }
    val initialNetworkState by lazy { repoResult.initialNetworkState }
    val loadMoreState by lazy { repoResult.loadMoreState }

    val currentUser: LiveData<User> = UserRepository.getCurrentUserLiveData()

    fun refresh() {
        repoResult.refresh.invoke()
    }

    fun onPostUpdated(post: Post) {
        // The post itself is not used; the whole list is reloaded
        repoResult.refresh.invoke()
    }

    fun retry() {
        repoResult.retry.invoke()
    }

}
