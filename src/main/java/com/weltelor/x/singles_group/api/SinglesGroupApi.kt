/*
 * Provides one Retrofit service for the singles group endpoints, built on first use from the
 * application and the core URL.
 */
package com.weltelor.x.singles_group.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.singles_group.data.SinglesGroup
import com.weltelor.x.singles_group.data.SinglesGroupEvaluation
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

object SinglesGroupApi {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first calls to getApi build a single
     * service. The core URL is read only at that moment.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        val application = BaseApplication.instance
        val serviceFactory = NetworkClientFactory.ServiceFactory(application)
        serviceFactory
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    fun getApi(): ApiService {
        return apiLazy.value
    }

    interface ApiService {
        @GET("v1/singles-group")
        fun getSinglesGroups(): Observable<SinglesGroup>

        /**
         * userId fills the {userID} segment and evaluation is sent as the request body. With
         * RxJava, the call is made when the Observable is subscribed.
         */
        @PUT("/v1/singles-group/{userID}/evaluation")
        fun submitEvaluation(
                @Path("userID") userId: String,
                @Body evaluation: SinglesGroupEvaluation,
        ): Observable<NoBodyEntity>
    }
}
