/*
 * Declares Retrofit endpoints that list relation users, list see-users for another user and post a
 * singles-see request. Each endpoint returns an RxJava Observable. Callers go through api, which
 * always returns the one ApiService built by NetworkClientFactory against
 * EnvironmentConfig.coreUrl.
 */
package com.weltelor.x.like.api

import com.weltelor.x.like.data.RelationsResp
import com.weltelor.x.like.data.SinglesSeeReq
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object LikeApi {
    /**
     * The service is built on first access, not when the object loads, so BaseApplication.me must already be
     * available.
     */
    val api get() = apiLazy.value

    interface ApiService {
        @GET("/v1/relation-users")
        fun relationships(
            @Query("relationType") relationType: Int,
            @Query("since") since: Long,
            @Query("limit") limit: Int = 100
        ): Observable<RelationsResp>

        @GET("/v1/singles-users/{otherUid}/see-users")
        fun getSeeUsers(
            @Path("otherUid") otherUid: Long
        ): Observable<RelationsResp>

        @POST("/v1/singles-see/{otherUid}")
        fun singlesSee(
            @Path("otherUid") otherUid: Long,
            @Body req: SinglesSeeReq
        ): Observable<NoBodyEntity>
    }

    private val apiLazy = lazy<ApiService> {
        NetworkClientFactory.ServiceFactory(BaseApplication.me)
            .createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
}
