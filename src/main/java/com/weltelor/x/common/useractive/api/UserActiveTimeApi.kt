package com.weltelor.x.common.useractive.api

import com.weltelor.x.common.useractive.data.UserActiveTime
import com.weltelor.x.common.useractive.data.UserIdsForActiveTime
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Observable

object UserActiveTimeApi {
    /**
     * Built lazily on first access, so BaseApplication.me and the core URL are read only when a request is
     * first made.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {
        @POST("v1/user-activity")
        fun fetchUserActiveTimes(
            @Body body: UserIdsForActiveTime
        ): Observable<List<UserActiveTime>>
    }
}
