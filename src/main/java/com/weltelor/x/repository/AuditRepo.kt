package com.weltelor.x.repository

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.network.api.AuditApi
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.SubmitAudit
import com.weltelor.x.network.api.body.isAnyRejected
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable

object AuditRepo {
    private val auditApi by lazy { AuditApi.api }

    val auditResultLiveData = MutableLiveData<AuditResp>()

    fun fetchAuditResult(): Observable<AuditResp> {
        // The io/main transformer is applied before the result is stored in auditResultLiveData.
        return auditApi.getAuditResult().compose(RxUtils.ioMainTransformer()).doOnNext { auditResultLiveData.value = it }
    }

    fun refreshAudit() {
        fetchAuditResult().ignoreElements().onErrorComplete().subscribe()
    }

    fun setDefaultAudit(){
        auditResultLiveData.value = AuditResp(id = AccountRepository.getUserId())
    }

    /**
     * Fetches only when nothing is cached, such as on first use or after clearAuditResult.
     */
    fun refreshIfEmpty() {
        if (auditResultLiveData.value == null) {
            refreshAudit()
        }
    }

    /**
     * Refetches only while the cached result has some rejected item.
     */
    fun refreshIfInvalid() {
        if (auditResultLiveData.value.isAnyRejected()) {
            refreshAudit()
        }
    }

    fun submitAudit(userId: Long) {
        auditApi.submitAudit(SubmitAudit(userId)).ignoreElements().onErrorComplete().subscribe()
    }

    fun clearAuditResult() {
        // On the main thread the value is cleared at once. From other threads the null reaches
        // observers later, on the main thread.
        AndroidUtils.runOnMainThread { auditResultLiveData.value = null }
    }
}
