/*
 * Declares Retrofit payment endpoints that look up a voucher by kind and order number, post a
 * receipt or post a bill. Each one answers with a ReceiptStatus, and the service is created lazily
 * on the first read of api.
 */
package com.weltelor.x.message.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory.ServiceFactory
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

object ReceiptApi {

    private val apiLazy: Lazy<ApiService> = lazy {
        ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.getCoreUrl()
        )
    }

    val api: ApiService
        get() = apiLazy.value

    /**
     * All three calls return the same ReceiptStatus type, so callers can handle every payment
     * answer through one path.
     */
    interface ApiService {
        @GET(value = "v1/pay/voucher")
        fun getVoucher(
            @Query("kind") kind: String,
            @Query("orderNo") orderNo: Long
        ): Observable<ReceiptStatus>

        @POST(value = "v1/pay/receipt")
        fun postReceipt(@Body body: ReceiptBody): Observable<ReceiptStatus>

        @POST(value = "v1/pay/bill")
        fun postBill(@Body body: BillBody): Observable<ReceiptStatus>
    }


}
