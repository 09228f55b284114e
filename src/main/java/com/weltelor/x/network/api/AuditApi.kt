/*
 * Declares the two audit endpoints on the core service, one reading the audit result and one
 * submitting an audit, and exposes a lazily built client for them.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.SubmitAudit
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * All needed APIs for audit feature needed to implement here.
 */
object AuditApi {

    /**
     * Bound to EnvironmentConfig.coreUrl, which is read once on first access; later changes to
     * that URL do not reach this client.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.coreUrl
        )
    }

    interface ApiService {
        @GET("/v1/audit-result")
        fun getAuditResult(): Observable<AuditResp>

        @POST("/v1/submit-audit")
        fun submitAudit(@Body req: SubmitAudit): Observable<NoBodyEntity>
    }

}
