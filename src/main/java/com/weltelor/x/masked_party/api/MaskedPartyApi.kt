/*
 * Declares the Retrofit endpoints of the party feature and exposes one lazily built implementation
 * of each service. Every call returns an RxJava Observable, so nothing is sent until it is
 * subscribed. ApiService holds the general endpoints. ProtoApiService holds the two list
 * endpoints, which return RoomMessage list types and are built through createProtoService. Both
 * services use the core URL from EnvironmentConfig and need BaseApplication.me set before api or
 * protoApi is first read.
 */
package com.weltelor.x.masked_party.api

import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.data.BaseUserInfoResp
import com.weltelor.x.masked_party.data.PartyBaseInfoResp
import com.weltelor.x.masked_party.data.PartyDialogResp
import com.weltelor.x.masked_party.data.PartyEntrancePreCheckResp
import com.weltelor.x.masked_party.data.RoomBaseInfoResp
import com.weltelor.x.masked_party.data.SetMatchingRequest
import com.weltelor.x.message.data.Message
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import io.reactivex.Observable

/**
 * Lazily created HTTP services of the masked party feature.
 */
object MaskedPartyApi {
    interface ApiService{

        @GET("/v1/party/base-info")
        fun fetchPartyBaseInfo(): Observable<PartyBaseInfoResp>


        @GET("/v1/party/entrance/pre-check")
        fun fetchEntrancePreCheck(@Query("partyId") partyId: String): Observable<PartyEntrancePreCheckResp>

        @POST("/v1/party/enroll")
        fun enroll(): Observable<NoBodyEntity>

        /**
         * The request is serialized as the body by whatever converter the service factory
         * installs.
         */
        @POST("/v1/party/users/set-matching")
        fun setMatching(@Body  request: SetMatchingRequest): Observable<NoBodyEntity>


        /**
         * All three query values are required here; userId is written into the URL as a decimal
         * number.
         */
        @GET("/v1/party/users/base-info")
        fun fetchBaseUserInfo(@Query("partyId") partyId: String, @Query("userId") userId:Long, @Query("source") source:String): Observable<BaseUserInfoResp>


        @GET("/v1/party/popup/info")
        fun fetchPopupInfo(): Observable<PartyDialogResp>

        /**
         * With the default null, Retrofit leaves partyId out of the query string, so calling
         * roomBaseInfo() sends no partyId parameter.
         */
        @GET("/v1/party/room/base-info")
        fun roomBaseInfo(@Query("partyId") partyId: String? = null): Observable<RoomBaseInfoResp>

        @POST("/v1/party/msg/send")
        fun sendMessage(@Body message: Message): Observable<NoBodyEntity>

    }

    interface ProtoApiService {

        /**
         * 获取圆桌房间内的用户
         */
        @GET("/v1/party/users/list")
        fun fetchRoomUsers(@Query("partyId") partyId: String): Observable<RoomMessage.RoomUserInfoList>

        /**
         * Unlike the other party calls, this one is keyed by roomId rather than partyId.
         */
        @GET("/v1/party/room/msg-list")
        fun fetchRoomMessages(@Query("roomId") roomId: String): Observable<RoomMessage.CommonMsgInfoList>
    }

    /**
     * Built on first read of api, so BaseApplication.me must already be set by then. The
     * default lazy is synchronized, so concurrent first reads still create one service.
     */
    private val apiLazy = lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me)
                .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    /**
     * This is kept separate from apiLazy, so the proto service is built only on the first read of
     * protoApi and has the same BaseApplication.me precondition.
     */
    private val protoApiLazy = lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me)
                .createProtoService(ProtoApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    /**
     * Delegating to the Lazy makes this read-only, and every read returns the same service
     * instance.
     */
    val api: ApiService by apiLazy

    val protoApi: ProtoApiService by protoApiLazy


}
