package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.PostRelationReq
import com.weltelor.x.network.api.body.PostRelationResp
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.o
import io.a.ab

object RelationshipsApi {
    /**
     * postDebugRelation and postRelation take and return the same types and differ only in path,
     * so changing PostRelationReq or PostRelationResp affects both.
     */
    interface ApiService {
        /**
         * 上传好友关系
         * @param req  请求体
         * @return postRelationResp
         */
        @o(a = "/debug/relationships")
        fun postDebugRelation(@a_2 req: PostRelationReq): ab<PostRelationResp>

        /**
         * 上传好友关系
         * @param req  请求体
         * @return postRelationResp
         */
        @o(a = "/v1/relationships")
        fun postRelation(@a_2 req: PostRelationReq): ab<PostRelationResp>
    }
    /**
     * Built once, on the first read of api.
     */
    private val apiLazy = lazy {
        val context = App.me
        ServiceFactory(context).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
    val api: ApiService by apiLazy
}
