/*
 * Exposes one Retrofit GET endpoint that fetches the conversation tip for another user. The
 * service is built on the first read of api, so the factory and base URL are read only once.
 */
package com.weltelor.x.message.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory.ServiceFactory
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

object ConTipApi {

    private val apiLazy: Lazy<ApiService> = lazy {
        ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.getCoreUrl()
        )
    }

    val api: ApiService
        get() = apiLazy.value

    interface ApiService {
        @GET(value = "v1/conversation-tip/{otherUserId}")
        fun getConversationTip(
            @Path("otherUserId") otherUserId: Long
        ): Observable<ConTip>
    }

}
