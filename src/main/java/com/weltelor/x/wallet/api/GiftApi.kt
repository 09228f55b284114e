/*
 * Holds a lazily built Retrofit client for the gift endpoints, and callers go through GiftApi.api
 * and subscribe to Observables whose responses carry no body.
 */
package com.weltelor.x.wallet.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.wallet.data.SendGift
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object GiftApi {

    /**
     * Built on first access against the core base URL, with the application instance passed to the
     * factory.
     */
    val api: GiftApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.instance)
            .createService(
                GiftApiService::class.java,
                EnvironmentConfig.getCoreUrl()
            )
    }

    interface GiftApiService {

        @GET("/v1/gifts")
        fun queryGift(
            @Query("otherUserID") otherUserID: Long,
            @Query("giftType") giftType: Int
        ): Observable<NoBodyEntity>

        /**
         * Same path as queryGift but as a POST, with the SendGift serialized into the request
         * body.
         */
        @POST("/v1/gifts")
        fun sendGift(@Body gift: SendGift): Observable<NoBodyEntity>
    }
}
