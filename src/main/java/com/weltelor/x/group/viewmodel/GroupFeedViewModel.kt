/*
 * Holds the tag-sourced post feed for the account's user id. It exposes the repository Listing's
 * paged list and its two network-state streams, and forwards refresh and retry to that same
 * Listing. The Listing is built on first access to any of these members.
 */
package com.weltelor.x.group.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.group.data.Listing
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.group.post.PostSourceType
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository

class GroupFeedViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * Read only when repoResult is first built, so reassigning it afterwards does not change the
     * feed already created.
     */
    var userId = AccountRepository.getUserId()
    private val repoResult: Listing<Any> by lazy {
        GroupPostRepository.getTagFeed(null, source = PostSourceType.TYPE_TAG, userId = userId)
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

    val currentUser: LiveData<User> = UserRepository.getCurrentUserLiveData()

}
