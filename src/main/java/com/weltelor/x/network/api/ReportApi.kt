package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.ReportReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.o
import e.c.s
import io.a.ab

object ReportApi {

    interface ApiService {
        @o(a = "/v1/report/{userID}")
        fun postReport(@s(a = "userID") userID: Long, @a_2 body: ReportReq): ab<NoBodyEntity>
    }

    /**
     * Created once on the first read of api; App.me must be set by then, and coreUrl is not
     * re-read afterwards.
     */
    private val apiLazy = lazy {
        val context = App.me
        ServiceFactory(context).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
