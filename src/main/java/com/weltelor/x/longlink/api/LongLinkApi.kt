package com.weltelor.x.longlink.api

import com.weltelor.x.longlink.data.TokenData
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.app.App
import e.c.f_2
import e.c.t
import io.a.ab

object LongLinkApi {

    /**
     * Built lazily on first access, so App.me and the core URL are read then rather than when the
     * object loads.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(App.me).createService<ApiService>(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {

        @f_2(a = "v1/socket-router-token")
        fun token(@t(a = "deviceId") deviceId: String): ab<TokenData>

    }

}
