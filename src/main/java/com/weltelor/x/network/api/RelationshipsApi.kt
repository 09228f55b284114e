/*
 * Declares the two calls that upload friend relationships: a debug path and a v1 path that take
 * the same request and response types. Both are exposed through one lazily built Retrofit service
 * on the core URL.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.PostRelationReq
import com.weltelor.x.network.api.body.PostRelationResp
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.POST
import io.reactivex.Observable

object RelationshipsApi {
    interface ApiService {
        /**
         * 上传好友关系
         * @param req  请求体
         * @return postRelationResp
         */
        @POST("/debug/relationships")
        fun postDebugRelation(@Body req: PostRelationReq): Observable<PostRelationResp>

        /**
         * 上传好友关系
         * @param req  请求体
         * @return postRelationResp
         */
        @POST("/v1/relationships")
        fun postRelation(@Body req: PostRelationReq): Observable<PostRelationResp>
    }
    private val apiLazy = lazy {
        // Created once, on the first read of api, so BaseApplication.me must be set by then.
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
    val api: ApiService by apiLazy
}
