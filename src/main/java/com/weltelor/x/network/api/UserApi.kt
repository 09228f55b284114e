/*
 * Declares the calls for user profiles, share links, account updates and ideo-type id binding,
 * along with the error codes callers test and an exception for a missing user. All calls go
 * through api, a single Retrofit service built lazily on the core URL the first time it is read.
 */
package com.weltelor.x.network.api

import com.weltelor.x.db.user.User
import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.BindWechatId
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.network.api.body.UnionId
import com.weltelor.x.network.api.body.UserAccountReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Observable

object UserApi {

    // 接口返回的错误码
    const val ERROR_CODE_13005 = -13005
    const val ERROR_CODE_13006 = -13006
    const val ERROR_CODE_939293 = -939293

    interface ApiService {
        /**
         * 获取当前用户
         * @return user
         */
        @GET("/v1/users/me")
        fun getMyUser(): Observable<User>

        /**
         * 更新个人信息
         * @param user  请求体
         * @return user
         */
        @PATCH("/v1/user")
        fun updateUser(@Body user: User): Observable<User>

        /**
         * 获取用户信息
         * */
        @GET("/v1/users/{userID}")
        fun getUser(@Path("userID") userID: Long): Observable<User>

        /**
         * getUserV2 is the /v2 form of getUser. It also sends profileAccessKey as the
         * Profile-Access-Key request header.
         */
        @GET("/v2/users/{userID}")
        fun getUserV2(
            @Path("userID") userID: Long,
            @Header("Profile-Access-Key") profileAccessKey: String
        ): Observable<User>


        /**
         * 生成链接
         * */
        @POST("/v1/links/{userID}")
        fun postLink(@Path("userID") userID: Long): Observable<LinkResp>

        /**
         * 通过链接获取用户
         * */
        @GET("/v1/links/{token}")
        fun getUserByLink(@Path("token") token: String, @Query("uid") uid: Long): Observable<User>

        /**
         * 更新用户账号
         * */
        @PATCH("/v1/user-account")
        fun updateUserAccount(
            @Body body: UserAccountReq
        ): Observable<NoBodyEntity>

        /**
         * getUnionId and getBindWechatId sit under /visitor, while putBindWechatId sits under /v1,
         * so the read calls and the write call use different path prefixes.
         */
        @GET("/visitor/ideo-type/getUnionId")
        fun getUnionId(@Query("code") code: String): Observable<UnionId>

        @PUT("/v1/ideo-type/set-id")
        fun putBindWechatId(@Body bindWechatIdReq: BindWechatId): Observable<NoBodyEntity>

        /**
         * Unlike getUser, this call takes the user id as a query parameter rather than as a path
         * segment.
         */
        @GET("/visitor/ideo-type/get-id")
        fun getBindWechatId(@Query("userId") userId: Long): Observable<BindWechatId>
    }

    /**
     * Extends Throwable directly, not Exception, so catch blocks that only catch Exception will
     * miss it. Its message is fixed.
     */
    class UserInfoMissingException : Throwable("user info is null")

    private val apiLazy = lazy {
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
