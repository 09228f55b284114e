/*
 * Stores the tag for where the write-message flow was opened from, and runs repository refreshes.
 * getSourceType turns the four known tags into 0 to 3 and anything else, including null, into -1.
 * Both refresh methods refresh the audit state after refreshing either the verification result or
 * the current user.
 */
package com.weltelor.x.login.user.verity.idcard.alone

import android.annotation.SuppressLint

import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository

class WriteMsgSourceViewModel(xvm: SharedViewModel): BaseViewModel(xvm) {
    var sourceFrom: String? = null
    fun getSourceType(): Int {
        // The match is exact and case-sensitive.
        return when(sourceFrom) {
            "FROM_MY_FRAGMENT_ITEM" -> {
                0
            }
            "FROM_MY_FRAGMENT_BANNER" -> {
                1
            }
            "FROM_BASE_INFO_TIP" -> {
                2
            }

            "FROM_MAIN_DIALOG" -> {
                3
            }
            else -> {
                -1
            }
        }
    }

    @SuppressLint("CheckResult")
    fun refreshVerifyAndAudit() {
        FaceVerifyRepository.refreshVerifyResult()
        AuditRepo.refreshAudit()
    }

    fun refreshUserAndAudit() {
        UserRepository.refreshCurrentUser()
        AuditRepo.refreshAudit()
    }
}
