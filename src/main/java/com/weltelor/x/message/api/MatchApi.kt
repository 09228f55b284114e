/*
 * Declares Retrofit endpoints for listing matches, shielding, unmatching, updating one match and a
 * debug forced match. Each returns an RxJava Observable against the core URL, and the service is
 * built on the first read of api and reused after that.
 */
package com.weltelor.x.message.api

import com.weltelor.x.message.data.Match
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory.ServiceFactory
import com.weltelor.x.network.api.body.DebugForcesMatchReq
import com.weltelor.x.network.api.body.ShieldReq
import com.weltelor.x.network.api.body.UnMatchReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

object MatchApi {

    /**
     * Kotlin lazy is synchronized by default, so concurrent first reads still build only one
     * service.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.getCoreUrl()
        )
    }

    val api: ApiService
        get() = apiLazy.value

    interface ApiService {
        /**
         * This path has no leading slash, so Retrofit resolves it under the base URL's path; the
         * other paths here start with a slash and resolve from the host root.
         */
        @GET(value = "v1/matchings")
        fun getMatches(
            @Query("since") since: Long,
            @Query("limit") limit: Int
        ): Observable<List<Match>>

        @POST(value = "/v1/shield")
        fun postShield(
            @Body body: ShieldReq
        ): Observable<NoBodyEntity>

        @POST(value = "/v1/matchings")
        fun postUnmatch(
            @Body body: UnMatchReq
        ): Observable<NoBodyEntity>

        @PUT(value = "/v1/matchings/{matchId}")
        fun updateMatch(
            @Path("matchId") matchId: Long
        ): Observable<NoBodyEntity>

        @PUT(value = "/debug/matchings")
        fun putDebugMatch(
            @Body body: DebugForcesMatchReq
        ): Observable<NoBodyEntity>

    }


}
