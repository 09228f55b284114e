/*
 * Creates the Retrofit face-detection service on first access of api, from the application context
 * and the core base URL in EnvironmentConfig; later reads reuse it.
 */
package com.weltelor.x.faceid.api

import android.content.Context
import com.weltelor.x.faceid.data.FaceDetectResp
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

object FaceIdApi {

    val api: ApiService by lazy {
        val appContext: Context = BaseApplication.me
        NetworkClientFactory.ServiceFactory(appContext).createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {

        /**
         * The path is relative to the core URL, and the body is sent unchanged.
         */
        @POST("v1/detect-face")
        fun detectFace(@Body body: RequestBody): Observable<FaceDetectResp>
    }
}
