/*
 * Exposes the current user's data to a screen: their posts as an Observable, the user LiveData,
 * the singles group LiveData, and the audit result paired with the user. The refreshEnabled and
 * loadMoreEnabled flags are plain mutable fields for the caller to set and read.
 */
package com.weltelor.x.main.me

import androidx.lifecycle.ViewModel
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.isHidden
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.singles_group.repository.SinglesGroupRepository
import com.weltelor.x.utils.image.combineLatest
import io.reactivex.Observable

class SinglesViewModel : ViewModel() {

    fun getImageList(): Observable<List<Image>> {
        return GroupPostRepository.getMyPosts()
    }

    val userLiveData = UserRepository.getCurrentUserLiveData()
    var refreshEnabled = true
    var loadMoreEnabled = true

    fun shouldShowUser(u: User?): Boolean {
        // A null user gives false; otherwise it is true only when the profile is not hidden.
        return u?.let { !it.isHidden() } ?: false
    }

    /**
     * Each pair holds the latest audit result first and the current user second.
     */
    val auditPair = combineLatest(
        AuditRepo.auditResultLiveData,
        UserRepository.getCurrentUserLiveData()
    ) { wishResp, user -> wishResp to user }

    val singlesGroup = SinglesGroupRepository.getSinglesGroupLiveData()
}
