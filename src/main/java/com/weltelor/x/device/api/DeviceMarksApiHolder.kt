/*
 * Exposes a Retrofit service for posting device marks. The service is created on first use through
 * the shared network client factory, with the core base URL.
 */
package com.weltelor.x.device.api

import com.weltelor.x.device.DeviceMarksReq
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Observable

object DeviceMarksApiHolder {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getApi create the
     * service only once.
     */
    private val apiLazy = lazy {
        DeviceMarksApiFactory.createApi()
    }

    fun getApi(): DeviceMarksApi {
        return apiLazy.value
    }

    interface DeviceMarksApi {
        /**
         * This is a relative path, resolved against EnvironmentConfig.getCoreUrl() when the
         * service is created.
         */
        @POST("v1/device-marks")
        fun postDeviceMarks(@Body req: DeviceMarksReq): Observable<NoBodyEntity>
    }

    private object DeviceMarksApiFactory {
        fun createApi(): DeviceMarksApi {
            return NetworkClientFactory.ServiceFactory(BaseApplication.me).createService(DeviceMarksApi::class.java, EnvironmentConfig.getCoreUrl())
        }
    }
}
