/*
 * Exposes a message LiveData, a refresh that calls finishAct with RESULT_OK, and the received-like
 * count.
 */
package com.weltelor.x.wallet.act.buy

import android.app.Activity.RESULT_OK
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.like.relationship.RelationshipRepository

class BuyViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val messageData = MutableLiveData<String>()

    fun refresh() {
        finishAct(RESULT_OK)
    }

    /**
     * Each read returns whatever RelationshipRepository.getReceivedLikeCountLive currently gives;
     * nothing is cached here.
     */
    val likeCount: LiveData<Int>
        get() = RelationshipRepository.getReceivedLikeCountLive()

}
