package com.weltelor.x.network.api

import com.weltelor.x.db.setting.Setting
import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.f_2
import e.c.p
import io.a.ab

/**
 * 设置接口
 * */
object SettingApi {
    /**
     * putSetting and getSetting share the /v1/setting path and both map to Setting, so that one
     * type defines the request and both responses.
     */
    interface ApiService{
        /**
         * 上传设置
         * @return Setting
         */
        @p(a = "/v1/setting")
        fun putSetting(@a_2 setting: Setting): ab<Setting>

        /**
         * 获取设置
         * @return Setting
         */
        @f_2(a = "/v1/setting")
        fun getSetting():ab<Setting>
    }
    private val apiLazy = lazy {
        val context = App.me
        ServiceFactory(context).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
    val api: ApiService by apiLazy
}
