/*
 * Reads and writes the user's Setting through one lazily built Retrofit service. getSetting
 * fetches it, and putSetting sends a Setting and receives the server's Setting back.
 */
package com.weltelor.x.network.api

import com.weltelor.x.db.setting.Setting
import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import io.reactivex.Observable

/**
 * 设置接口
 * */
object SettingApi {
    interface ApiService{
        /**
         * 上传设置
         * @return Setting
         */
        @PUT("/v1/setting")
        fun putSetting(@Body setting: Setting): Observable<Setting>

        /**
         * 获取设置
         * @return Setting
         */
        @GET("/v1/setting")
        fun getSetting():Observable<Setting>
    }
    private val apiLazy = lazy {
        // Built on the first read of api; coreUrl is read only at that moment.
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
    val api: ApiService by apiLazy
}
