package com.weltelor.x.group.api

import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.App
import e.c.f_2
import e.c.t
import io.a.ab

object GroupNotifyApi {
    /**
     * This is a separate, lazily built service on the core URL, created once on the first read of
     * api.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    val api: ApiService by apiLazy

    interface ApiService {
        @f_2(a = "v1/group-notifies")
        fun listNotifies(
            @t(a = "size") size: Long,
            @t(a = "since") sinceId: Long
        ): ab<List<GroupNotify>>
    }
}
