/*
 * Declares the recommendation, selection, same-city and barrage calls, plus the error codes that
 * callers compare against. Two services share one interface: api points at the core URL and
 * apiMock at a fixed mock host. Each is built on its first read and kept afterwards. All calls
 * return Observable except getSelectionSamples, which returns LiveData.
 */
package com.weltelor.x.network.api

import androidx.lifecycle.LiveData
import com.weltelor.x.db.user.User
import com.weltelor.x.network.ServiceFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.api.body.SameCityResp
import com.weltelor.x.network.api.body.StarBarragesResp
import com.weltelor.x.network.api.body.SuggestResp
import com.garvolia.common.android.animation.BaseApplication
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Observable

object RecommendApi {

    // 接口返回的错误码
    const val ERROR_CODE_7001 = -7001
    /**
     * The codes are stored as negative numbers, so checks must use these constants rather than the
     * positive numbers in their names.
     */
    const val ERROR_CODE_9501 = -9501
    const val ERROR_CODE_5001 = -5001
    const val ERROR_CODE_5002 = -5002
    const val ERROR_CODE_5003 = -5003
    const val ERROR_CODE_5004 = -5004
    const val ERROR_CODE_5005 = -5005

    /**
     * getRecCards and getRecCardsFrom hit the same /v2/rec-cards path. The second only adds
     * otherUserId and source as query parameters.
     */
    interface ApiService {

        /**
         * 获取推荐列表
         * */
        @GET("/v2/rec-cards")
        fun getRecCards(): Observable<SuggestResp>

        /**
         * 获取推荐列表
         * */
        @GET("/v2/rec-cards")
        fun getRecCardsFrom(@Query("otherUserId") otherUserId: String, @Query("source") source: String): Observable<SuggestResp>
        /**
         * Unlike the other calls, this returns LiveData of ApiResponse rather than Observable, so callers
         * must handle it as LiveData.
         */
        @GET("v1/selection-samples")
        fun getSelectionSamples(
            @Query("gender") gender: String
        ): LiveData<ApiResponse<List<User>>>

        /**
         * getSelectionSamples above has no leading slash, so Retrofit resolves it against the base
         * URL's own path. This call and the others start from the host.
         */
        @GET("/v1/selection-cards")
        fun getSelectionCards(): Observable<List<User>>

        /**
         * （游客）获取推荐用户卡片
         * */
        @GET("/visitor/rec-cards")
        fun getVisitorRecCards(
            @Query("gender") gender: String,
            @Query("residence") residence: String
        ): Observable<List<User>>

        /**
         * 获取同城的推荐用户
         */
        @GET("/v1/city-rec")
        fun getSameCityRec(): Observable<SameCityResp>

        /**
         * 获取彈幕內容
         */
        @GET("/v3/a674ae88-e5cf-4160-b3ea-e1677d1e2154")
        fun getStarBarrages(): Observable<StarBarragesResp>

        /**
         * 获取指定用户的彈幕
         * */
        @GET("/v1/user-barrages/{userId}")
        fun getUserBarrages(@Path("userId") userId: Long): Observable<StarBarragesResp>
    }

    private val apiLazy = lazy {
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }
    private val apiMockLazy = lazy {
        // A second service for the same interface, pointed at a fixed mock host instead of
        // coreUrl. It is built separately from api.
        ServiceFactory(BaseApplication.me).createService(ApiService::class.java, "https://run.mocky.io")
    }
    val api: ApiService by apiLazy
    val apiMock: ApiService by apiMockLazy
}
