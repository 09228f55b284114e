/*
 * Exposes a lazily built Retrofit client for wallet endpoints covering balance, one coin
 * transaction's details, link rewards, fetching coins, the charging standard and marking another
 * user seen. Each call returns an RxJava Observable, and GET and POST calls share one client and
 * base URL.
 */
package com.weltelor.x.wallet.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.wallet.data.ChargingStandard
import com.weltelor.x.wallet.data.FetchIcon
import com.weltelor.x.wallet.data.HistoryDetail
import com.weltelor.x.wallet.data.UserBalance
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

object WalletApi {

    /**
     * The by lazy delegate creates this service once, on first access, and every later call reuses
     * it with the core base URL.
     */
    val api: WalletApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.instance)
            .createService(
                WalletApiService::class.java,
                EnvironmentConfig.getCoreUrl()
            )
    }

    interface WalletApiService {
        @GET("/v1/wallet/user-balance")
        fun getUserBalance(): Observable<UserBalance>

        /**
         * The transaction ID fills the {id} segment, so 42 requests /v1/wallet/coin-details/42.
         */
        @GET("/v1/wallet/coin-details/{id}")
        fun getCoinDetail(@Path("id") transactionID: Long): Observable<HistoryDetail>

        @POST("/v1/link_reward")
        fun submitLinkReward(@Body linkResp: LinkResp): Observable<NoBodyEntity>

        @POST("/v1/wallet/fetch-coins")
        fun fetchCoins(@Body fetchIcon: FetchIcon): Observable<NoBodyEntity>

        @GET("/v1/wallet/charging-standard")
        fun getChargingStandard(): Observable<ChargingStandard>

        /**
         * A POST with no request body, so the user ID travels only in the path segment.
         */
        @POST("/v1/wallet/see/{otherUserId}")
        fun markUserSeen(@Path("otherUserId") otherUser: Long): Observable<NoBodyEntity>
    }
}
