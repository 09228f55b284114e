package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.ReportReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import io.reactivex.Observable

object ReportApi {

    interface ApiService {
        @POST("/v1/report/{userID}")
        fun postReport(@Path("userID") userID: Long, @Body body: ReportReq): Observable<NoBodyEntity>
    }

    /**
     * Created once on the first read of api; BaseApplication.me must be set by then, and coreUrl is not
     * re-read afterwards.
     */
    private val apiLazy = lazy {
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
