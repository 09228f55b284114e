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
import e.c.a_2
import e.c.f_2
import e.c.o
import e.c.t
import io.a.ab

/**
 * Lazily created HTTP services of the masked party feature.
 */
object MaskedPartyApi {
    interface ApiService{

        @f_2(a = "/v1/party/base-info")
        fun fetchPartyBaseInfo(): ab<PartyBaseInfoResp>


        @f_2(a = "/v1/party/entrance/pre-check")
        fun fetchEntrancePreCheck(@t(a = "partyId") partyId: String): ab<PartyEntrancePreCheckResp>

        @o(a = "/v1/party/enroll")
        fun enroll(): ab<NoBodyEntity>

        @o(a = "/v1/party/users/set-matching")
        fun setMatching(@a_2  request: SetMatchingRequest): ab<NoBodyEntity>


        @f_2(a = "/v1/party/users/base-info")
        fun fetchBaseUserInfo(@t(a = "partyId") partyId: String, @t(a = "userId") userId:Long, @t(a = "source") source:String): ab<BaseUserInfoResp>


        @f_2(a = "/v1/party/popup/info")
        fun fetchPopupInfo(): ab<PartyDialogResp>

        /**
         * partyId may be omitted; the call then passes null for it.
         */
        @f_2(a = "/v1/party/room/base-info")
        fun roomBaseInfo(@t(a = "partyId") partyId: String? = null): ab<RoomBaseInfoResp>

        @o(a = "/v1/party/msg/send")
        fun sendMessage(@a_2 message: Message): ab<NoBodyEntity>

    }

    /**
     * Kept apart from ApiService because its responses are RoomMessage types and it is built with
     * createProtoService rather than createService. Both use the same core URL.
     */
    interface ProtoApiService {

        /**
         * 获取圆桌房间内的用户
         */
        @f_2(a = "/v1/party/users/list")
        fun fetchRoomUsers(@t(a = "partyId") partyId: String): ab<RoomMessage.RoomUserInfoList>

        @f_2(a = "/v1/party/room/msg-list")
        fun fetchRoomMessages(@t(a = "roomId") roomId: String): ab<RoomMessage.CommonMsgInfoList>
    }

    /**
     * Built on first read of api, so BaseApplication.instance must already be set by then. The
     * default lazy is synchronized, so concurrent first reads still create one service.
     */
    private val apiLazy = lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.instance)
                .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    private val protoApiLazy = lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.instance)
                .createProtoService(ProtoApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    /**
     * Reads go through apiLazy, so no client is built until first use.
     */
    val api: ApiService by apiLazy

    val protoApi: ProtoApiService by protoApiLazy


}
