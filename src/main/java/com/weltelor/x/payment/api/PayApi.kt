/*
 * Declares the Retrofit endpoints for products, orders and contracts, and exposes one shared
 * service instance built against EnvironmentConfig.coreUrl the first time it is used.
 */
package com.weltelor.x.payment.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.payment.data.ContractResult
import com.weltelor.x.payment.data.MVipProduct
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.payment.data.OrderResp
import com.weltelor.x.payment.data.OrderResult
import com.weltelor.x.payment.data.Product
import com.weltelor.x.payment.data.ProductsData
import com.garvolia.common.android.animation.App
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object PayApi {
    /**
     * Kotlin's default lazy is synchronized, so the service is created only once, on the first
     * read of api, and uses the App.me context.
     */
    private val apiLazy = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
                .createService(ApiService::class.java, EnvironmentConfig.coreUrl)
    }

    val api: ApiService
        get() = apiLazy.value

    interface ApiService {

        @GET("v1/products")
        fun productsV1(@Query("productType") productType: Int): Observable<List<Product>>

        @GET("v2/products")
        fun products_v2(@Query("productType") productType: Int, @Query("platform") platform: Int): Observable<ProductsData>

        @GET("v3/products")
        fun productsV3(@Query("productType") productType: Int, @Query("platform") platform: Int): Observable<ProductsData>

        /**
         * Because of the leading slash, Retrofit resolves this path from the host root instead of
         * appending it to the base URL's path as it does for the other endpoints.
         */
        @GET("/v1/match-products")
        fun matchProducts(): Observable<List<MVipProduct>?>

        @POST("v1/orders")
        fun createOrder(@Body orderParam: OrderParam): Observable<OrderResp>

        /**
         * The id is placed in the path, so orderResult(42) requests v1/orders/42.
         */
        @GET("v1/orders/{id}")
        fun orderResult(@Path("id") id: Long): Observable<OrderResult>

        @GET("v1/contracts/{id}")
        fun contractResult(@Path("id") id: Long): Observable<ContractResult>
    }
}
