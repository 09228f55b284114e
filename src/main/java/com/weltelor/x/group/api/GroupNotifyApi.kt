/*
 * Reads group notifications through a Retrofit service that is created lazily on first access of
 * `api` and pointed at the configured core URL.
 */
package com.weltelor.x.group.api

import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.App
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

object GroupNotifyApi {
    private val apiLazy: Lazy<ApiService> = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    val api: ApiService by apiLazy

    interface ApiService {
        /**
         * Pages with `size` and a `since` id cursor, and returns the notifications as a list.
         */
        @GET("v1/group-notifies")
        fun listNotifies(
            @Query("size") size: Long,
            @Query("since") sinceId: Long
        ): Observable<List<GroupNotify>>
    }
}
