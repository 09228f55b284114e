/*
 * Declares the Retrofit calls for identity checks (live-face data upload, token exchange, manual
 * review, ID-card OCR and verification status) and exposes them through one shared, lazily built
 * service. Every call goes through api, which returns the single instance held by apiLazy, so all
 * five endpoints share one client and one base URL.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.ArtificialIdentityReq
import com.weltelor.x.network.api.body.ArtificialIdentityResp
import com.weltelor.x.network.api.body.GetTokenReq
import com.weltelor.x.network.api.body.GetTokenResp
import com.weltelor.x.network.api.body.OcrReq
import com.weltelor.x.network.api.body.OcrResp
import com.weltelor.x.network.api.body.PutFaceVerifyReq
import com.weltelor.x.network.api.body.PutFaceVerifyResp
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import io.reactivex.Observable

object FaceVerityApi {

    /**
     * A leading slash in each path makes Retrofit resolve it from the host of the base URL.
     * getVerifications reuses PutFaceVerifyResp as its response type.
     */
    interface ApiService {

        /**
         * 人脸识别认证接口
         * */
        @PUT("/v1/identity-live-data")
        fun putIdentityLiveData(@Body req: PutFaceVerifyReq): Observable<PutFaceVerifyResp>

        /**
         * 换取 token
         * */
        @POST("/v1/identity-token")
        fun postIdentityToken(@Body req: GetTokenReq): Observable<GetTokenResp>

        /**
         * 人工审核认证接口
         * */
        @POST("/v1/artificial-identity")
        fun postArtificialIdentity(@Body req: ArtificialIdentityReq): Observable<ArtificialIdentityResp>

        /**
         * 身份证识别接口
         * */
        @POST("/v1/ocr-idcard")
        fun postOcrIdCard(@Body req: OcrReq): Observable<OcrResp>

        /**
         * 查询用户验证状态
         * */
        @GET("/v1/users/me/verifications")
        fun getVerifications(): Observable<PutFaceVerifyResp>

    }

    /**
     * Built on the first read of api, not at load, so BaseApplication.me must already be set by then; coreUrl
     * is read once here and later changes are not seen.
     */
    private val apiLazy = lazy {
        // Kotlin's default lazy is synchronized, so even when several threads read api for the
        // first time at once, this factory runs only once.
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
