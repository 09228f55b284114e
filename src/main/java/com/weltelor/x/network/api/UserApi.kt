package com.weltelor.x.network.api

import com.weltelor.x.db.user.User
import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.api.body.BindWechatId
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.network.api.body.UnionId
import com.weltelor.x.network.api.body.UserAccountReq
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.f_2
import e.c.i
import e.c.n
import e.c.o
import e.c.p
import e.c.s
import e.c.t
import io.a.ab

/**
 * The error constants are negative, each equal to minus the number in its name, so compare
 * returned codes with the sign included.
 */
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
        @f_2(a = "/v1/users/me")
        fun getMyUser(): ab<User>

        /**
         * 更新个人信息
         * @param user  请求体
         * @return user
         */
        @n(a = "/v1/user")
        fun updateUser(@a_2 user: User): ab<User>

        /**
         * 获取用户信息
         * */
        @f_2(a = "/v1/users/{userID}")
        fun getUser(@s(a = "userID") userID: Long): ab<User>

        /**
         * Same user lookup as getUser but on v2, also passing profileAccessKey under the name
         * Profile-Access-Key.
         */
        @f_2(a = "/v2/users/{userID}")
        fun getUserV2(
            @s(a = "userID") userID: Long,
            @i(a = "Profile-Access-Key") profileAccessKey: String
        ): ab<User>


        /**
         * 生成链接
         * */
        @o(a = "/v1/links/{userID}")
        fun postLink(@s(a = "userID") userID: Long): ab<LinkResp>

        /**
         * 通过链接获取用户
         * */
        @f_2(a = "/v1/links/{token}")
        fun getUserByLink(@s(a = "token") token: String, @t(a = "uid") uid: Long): ab<User>

        /**
         * 更新用户账号
         * */
        @n(a = "/v1/user-account")
        fun updateUserAccount(
            @a_2 body: UserAccountReq
        ): ab<NoBodyEntity>

        /**
         * getUnionId and getBindWechatId sit under /visitor while putBindWechatId sits under /v1,
         * so the reads use a different path prefix from the write.
         */
        @f_2(a = "/visitor/ideo-type/getUnionId")
        fun getUnionId(@t(a = "code") code: String): ab<UnionId>

        @p(a = "/v1/ideo-type/set-id")
        fun putBindWechatId(@a_2 bindWechatIdReq: BindWechatId): ab<NoBodyEntity>

        @f_2(a = "/visitor/ideo-type/get-id")
        fun getBindWechatId(@t(a = "userId") userId: Long): ab<BindWechatId>
    }

    /**
     * Extends Throwable rather than Exception, so a handler that catches only Exception will not
     * catch it.
     */
    class UserInfoMissingException : Throwable("user info is null")

    private val apiLazy = lazy {
        val context = App.me
        ServiceFactory(context).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService by apiLazy
}
