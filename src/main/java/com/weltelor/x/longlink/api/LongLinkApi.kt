/*
 * Exposes a Retrofit service that fetches a socket-router token for a device from the core server.
 */
package com.weltelor.x.longlink.api

import com.weltelor.x.longlink.data.TokenData
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.App
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

object LongLinkApi {

    /**
     * The service is built on first access, using the app context and the core URL current at that
     * moment.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(App.me).createService<ApiService>(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {

        @GET("v1/socket-router-token")
        fun token(@Query("deviceId") deviceId: String): Observable<TokenData>

    }

}
