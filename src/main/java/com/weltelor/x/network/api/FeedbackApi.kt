/*
 * Declares the single feedback upload call and exposes it through one Retrofit service, created
 * lazily on the core URL.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.FeedbackReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import io.reactivex.Observable

object FeedbackApi {

    interface ApiService {
        /**
         * Retrofit writes userID into the path as the decimal text of the Long. The reply is
         * mapped to NoBodyEntity rather than to a typed body.
         */
        @POST("/v1/feedback/{userID}")
        fun postFeedback(@Path("userID") userID: Long, @Body body: FeedbackReq):
                Observable<NoBodyEntity>
    }

    /**
     * Created once on the first use of api; BaseApplication.me and EnvironmentConfig.coreUrl are read only at
     * that moment.
     */
    private val apiLazy = lazy {
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
