/*
 * Defines a Retrofit service that reads and writes an auto message as RxJava Observables. The
 * service is built on the first access to api, from the application instance and the core base
 * URL, and that same instance is returned on every later access.
 */
package com.weltelor.x.message.api

import androidx.annotation.Keep
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

object AutoHiApi {
    interface ApiService {
        @GET("v1/auto-message")
        fun fetchAutoMessage(): Observable<AutoMessage>

        @POST("v1/auto-message")
        fun updateAutoMessage(@Body autoMessage: AutoMessage): Observable<NoBodyEntity>
    }

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first accesses still build only one
     * service.
     */
    private val apiLazy = lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.instance).createService(
            ApiService::class.java,
            EnvironmentConfig.coreUrl
        )
    }

    val api: ApiService
        get() = apiLazy.value

    @Keep
    data class AutoMessage(var content: String? = null, var switch: Boolean? = null)
}
