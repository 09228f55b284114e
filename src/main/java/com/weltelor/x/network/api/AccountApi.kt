/*
 * Declares the Retrofit endpoints of the account service: SMS codes, login and token exchange,
 * phone changes, passwords, activation and face checks. It exposes one lazily built client bound
 * to EnvironmentConfig.accountUrl. Every endpoint returns an RxJava Observable. The constants name
 * status codes, action strings and the China country code.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.api.body.ActivateReq
import com.weltelor.x.network.api.body.ChangePhoneReq
import com.weltelor.x.network.api.body.CheckAuthCodeResp
import com.weltelor.x.network.api.body.CheckFaceToken
import com.weltelor.x.network.api.body.CheckFaceTokenResp
import com.weltelor.x.network.api.body.CheckOneClickTokenReq
import com.weltelor.x.network.api.body.DebugAuthCodeResp
import com.weltelor.x.network.api.body.FaceLiveDataReq
import com.weltelor.x.network.api.body.GetAuthCodeReq
import com.weltelor.x.network.api.body.LoginReq
import com.weltelor.x.network.api.body.LoginResp
import com.weltelor.x.network.api.body.LogoutReq
import com.weltelor.x.network.api.body.SetPasswordReq
import com.weltelor.x.network.api.body.ThirdPartyReq
import com.weltelor.x.network.api.body.ThirdPartyResp
import com.weltelor.x.network.api.body.ThirdPartyTokensReq
import com.weltelor.x.network.api.body.ThirdPartyUserResp
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

object AccountApi {

    /**
     * const values are inlined into callers at compile time, so changing one means recompiling
     * every module that reads it.
     */
    const val CODE_TOKEN_INVALID = -1103
    const val CODE_PHONE_BOUND = -1104
    const val CODE_ACCOUNT_LOCKED = -1105
    const val ACTION_SET_PASSWORD = "setpwd"
    const val ACTION_CHANGE_PHONE = "chphone"
    const val COUNTRY_CODE_CHINA = "86"

    /**
     * Built on first access, so BaseApplication.me and EnvironmentConfig.accountUrl are read only then. Later
     * changes to the URL don't affect this instance.
     */
    val api: ApiService by lazy {  // lazy，只在访问api变量的时候才初始化
        // The ServiceFactory is built only inside this initializer. If createService throws, lazy
        // caches nothing and the next read of api tries again.
        NetworkClientFactory.ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.accountUrl
        )
    }

    /**
     * These return types are Observable, which LiveDataCallAdapterFactory declines, so they depend
     * on another registered call adapter. Each path starts with a slash, so any path segment in
     * the base URL is dropped and only its scheme and host are kept. A null phone in checkAuthCode
     * leaves that query parameter out. getDebugAuthCodes lives under /inner instead of /v1 and
     * returns a list.
     */
    interface ApiService {

        /**
         * 发送短信验证码。
         */
        @POST("/v1/phone-code")
        fun getAuthCode(@Body req: GetAuthCodeReq): Observable<NoBodyEntity>

        /**
         * 校验短信验证码是否有效
         */
        @GET("/v1/phone-code")
        fun checkAuthCode(
            @Query("phone") phone: String?,
            @Query("code") code: String,
            @Query("action") action: String
        ): Observable<CheckAuthCodeResp>


        /**
         * 验证手机登录
         */
        @POST("/v1/oauth/tokens")
        fun login(@Body req: LoginReq): Observable<LoginResp>

        /**
         * 注销，即删除账号。
         */
        @POST("/v1/delete-account")
        fun deleteAccount(@Body req: LogoutReq): Observable<NoBodyEntity>

        /**
         * 修改手机号
         */
        @POST("/v1/change-phone")
        fun changePhone(@Body req: ChangePhoneReq): Observable<LoginResp>

        /**
         * Returns ThirdPartyResp, unlike thirdPartyTokens below, which posts to the oauth path and
         * returns LoginResp.
         */
        @POST("/v1/third-party/tokens")
        fun thirdPartyLogin(@Body req: ThirdPartyReq): Observable<ThirdPartyResp>

        /**
         * 查询第三方绑定的用户信息
         */
        @GET("/v1/thirdParties/{userID}")
        fun getThirdPartyUser(@Path("userID") userID: Long, @Query("type") type: String): Observable<ThirdPartyUserResp>

        /**
         * Like login, changePhone, setPassword, forceChangePhone and checkOneClickToken, this
         * answers with LoginResp, so callers can handle all of these results the same way.
         */
        @POST("/v1/oauth/third-party/tokens")
        fun thirdPartyTokens(@Body req: ThirdPartyTokensReq): Observable<LoginResp>

        /**
         * Uses POST on the faceid-tokens path, while uploadFaceLiveData uses PUT on a separate
         * path.
         */
        @POST("/v1/faceid-tokens")
        fun checkFaceToken(@Body req: CheckFaceToken): Observable<CheckFaceTokenResp>

        @POST("/v1/password")
        fun setPassword(@Body req: SetPasswordReq): Observable<LoginResp>

        /**
         * 激活用户
         */
        @PUT("/v1/activate/{userID}")
        fun activate(@Path("userID") userID: Long, @Body req: ActivateReq): Observable<NoBodyEntity>

        /**
         * 强制修改手机号
         */
        @POST("/v1/force-change-phone")
        fun forceChangePhone(@Body req: ChangePhoneReq): Observable<LoginResp>

        @POST("/v1/aliyun/tokens")
        fun checkOneClickToken(@Body req: CheckOneClickTokenReq):Observable<LoginResp>

        /**
         * Sends only a body with PUT, unlike activate, which also puts the user ID into the path.
         */
        @PUT("/v1/faceid-live-data")
        fun uploadFaceLiveData(@Body req: FaceLiveDataReq):Observable<NoBodyEntity>

        /**
         * 获取调试环境登录验证码
         */
        @GET("/inner/phone-code")
        fun getDebugAuthCodes(@Query("phone") phone: String): Observable<List<DebugAuthCodeResp>>
    }

}
