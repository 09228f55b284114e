package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.FeedbackReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.o
import e.c.s
import io.a.ab

object FeedbackApi {

    interface ApiService {
        @o(a = "/v1/feedback/{userID}")
        fun postFeedback(@s(a = "userID") userID: Long, @a_2 body: FeedbackReq):
                ab<NoBodyEntity>
    }

    /**
     * Created once on the first use of api; App.me and EnvironmentConfig.coreUrl are read only at
     * that moment.
     */
    private val apiLazy = lazy {
        val context = App.me
        ServiceFactory(context).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
