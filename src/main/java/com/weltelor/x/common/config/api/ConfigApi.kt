package com.weltelor.x.common.config.api

import com.weltelor.x.common.config.data.Activity
import com.weltelor.x.common.config.data.Config
import com.weltelor.x.common.config.data.OperationsDialogData
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.GET
import io.reactivex.Observable

object ConfigApi {

    /**
     * Built on first access, so the service keeps BaseApplication.me and the core URL as they are at that
     * moment; later changes to either are not picked up.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {
        @GET("v1/configs")
        fun fetchConfigs(): Observable<Config>

        @GET("v1/splash")
        fun fetchSplash(): Observable<Activity>

        @GET("v1/operations/pop-up-windows")
        fun fetchPopUpWindows(): Observable<OperationsDialogData>
    }
}
