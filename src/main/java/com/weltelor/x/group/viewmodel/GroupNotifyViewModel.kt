package com.weltelor.x.group.viewmodel

import androidx.lifecycle.LiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.group.post.GroupNotifyRepo

/**
 * Thin wrapper: observing, syncing (on opening the screen) and marking read all go straight to GroupNotifyRepo.
 */
class GroupNotifyViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    var notifies: List<GroupNotify> = mutableListOf()

    fun observeNotifies(): LiveData<List<GroupNotify>> {
        return GroupNotifyRepo.getNotifies()
    }

    fun syncNotifies() {
        GroupNotifyRepo.sync()
    }

    fun markAllRead() {
        GroupNotifyRepo.markRead()
    }

}
