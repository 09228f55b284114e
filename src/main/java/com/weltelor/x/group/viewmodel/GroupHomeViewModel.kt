/*
 * Backs the group home screen with the current account's own post feed, the user, the unread
 * notification count and two stored preferences. The feed Listing is created lazily, and all
 * paging members and actions share that one instance.
 */
package com.weltelor.x.group.viewmodel

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.group.data.Listing
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.post.create.CreatePostAct
import com.weltelor.x.group.post.GroupNotifyRepo
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.main.MainViewModel
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.DatePreference
import java.util.Date

class GroupHomeViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    /**
     * lateinit, so it must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainViewModel: MainViewModel
    /**
     * A persisted flag that defaults to true until it is written.
     */
    val showPhotoMeDialogPref = BooleanPreference("showPhotoMeDialog", true)

    private val repoResult: Listing<Any> by lazy {
        GroupPostRepository.getMyPostFeed()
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

    /**
     * The intent is built with the application context from BaseApplication.me and passed to the
     * base class's startActivity.
     */
    fun createPost(groupId: Long) {
        startActivity(
            CreatePostAct.createIntent(BaseApplication.me, groupId)
        )
    }


    val currentUser: LiveData<User> = UserRepository.getCurrentUserLiveData()
    /**
     * Each call fetches the LiveData from GroupNotifyRepo again rather than caching it in a field.
     */
    fun getUnreadCountLiveData(): LiveData<Long> = GroupNotifyRepo.getUnreadCount()
    /**
     * Defaults to Date(0) when no value has been stored under this key.
     */
    var realNameTipData: DatePreference = DatePreference("group_show_real_name_tip_data", Date(0))

}
