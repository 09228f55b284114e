/*
 * Declares Retrofit endpoints for paging messages, sending one, and reading or updating the read
 * time of a conversation with another user. One service instance is created lazily from the core
 * URL on the first use of api.
 */
package com.weltelor.x.message.api

import com.weltelor.x.message.data.Message
import com.weltelor.x.message.data.MessageTime
import com.weltelor.x.message.data.MessageWrap
import com.weltelor.x.message.data.ReadMessageTime
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory.ServiceFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object MessageApi {

    private val apiLazy: Lazy<ApiService> = lazy {
        ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.getCoreUrl()
        )
    }

    val api: ApiService
        get() = apiLazy.value

    interface ApiService {

        /**
         * Paged by since and limit, and the response comes wrapped in MessageWrap rather than as a
         * plain list.
         */
        @GET(value = "/v2/messages")
        fun getMessages(
            @Query("since") since: Long,
            @Query("limit") limit: Int
        ): Observable<MessageWrap>

        @POST(value = "/v1/messages")
        fun postMessage(@Body message: Message): Observable<Message>

        /**
         * Shares its path with the PATCH below: GET reads the stored read time for the
         * conversation, and PATCH writes a new one.
         */
        @GET(value = "v1/conversation/{otherUserId}")
        fun getReadMessageTime(
            @Path("otherUserId") otherUserId: Long
        ): Observable<ReadMessageTime>

        @PATCH(value = "v1/conversation/{otherUserId}")
        fun updateReadMessageTime(
            @Path("otherUserId") otherUserId: Long,
            @Body messageTime: MessageTime
        ): Observable<NoBodyEntity>
    }

}
