/*
 * Declares the Retrofit endpoints for datings, small datings, hearts, dating times, pop-ups,
 * consults and audio calls, and builds one shared client for them. The first access to api creates
 * the service from the application context against EnvironmentConfig.coreUrl, and later accesses
 * reuse it. Some endpoints return LiveData wrapped in ApiResponse and others RxJava Observables,
 * so the client from NetworkClientFactory needs call adapters for both return styles.
 */
package com.weltelor.x.dating.api

import android.content.Context
import androidx.lifecycle.LiveData
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHearts
import com.weltelor.x.dating.data.DatingTime
import com.weltelor.x.dating.data.HomeDialogData
import com.weltelor.x.dating.data.SmallDating
import com.weltelor.x.dating.data.VoiceCallData
import com.weltelor.x.dating.data.VoiceCallThroughResp
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.payment.data.ContactParam
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

object DatingApi {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent first accesses still build a single
     * service instance.
     */
    val api: ApiService by lazy {
        val context: Context = BaseApplication.me
        NetworkClientFactory.ServiceFactory(context)
            .createService(
                ApiService::class.java,
                EnvironmentConfig.coreUrl
            )
    }

    interface ApiService {

        /**
         * Four methods use this same GET path and differ only in return type and in whether
         * otherUserID is sent. Retrofit appends that parameter as ?otherUserID=<value>.
         */
        @GET("v1/user-dating")
        fun getUserDatingsLive(): LiveData<ApiResponse<MutableList<Dating>>>

        @GET("v1/user-dating")
        fun getUserDatings(): Observable<MutableList<Dating>>

        @GET("v1/user-dating")
        fun getUserDatingsLiveByUser(@Query("otherUserID") otherUserId: Long): LiveData<ApiResponse<MutableList<Dating>>>

        @GET("v1/user-dating")
        fun getUserDatingsByUser(@Query("otherUserID") otherUserId: Long): Observable<MutableList<Dating>>

        /**
         * One POST endpoint serves creating, rescheduling, cancelling, revoking, rejecting,
         * confirming and commenting. The repository tells these apart only through the fields it
         * sets on the Dating body, mainly action.
         */
        @POST("v1/user-dating")
        fun postDating(@Body dating: Dating): Observable<Dating>

        @POST("v1/dating-hearts")
        fun postDatingHearts(@Body datingHearts: DatingHearts): Observable<DatingHearts>

        @GET("v1/user-datingtimes")
        fun getDatingTimes(@Query("userID") user: String): Observable<DatingTime>

        /**
         * The status=running filter is fixed in the path, so callers cannot ask for small datings
         * in any other state.
         */
        @GET("v1/small-dating?status=running")
        fun getRunningSmallDatings(): Observable<MutableList<SmallDating>>

        @GET("v1/pop-up-window")
        fun getPopUpWindow(@Query("popType") popType: String): LiveData<ApiResponse<HomeDialogData>>

        @POST("v1/consults")
        fun postContact(@Body contactParams: ContactParam): Observable<NoBodyEntity>

        /**
         * Retrofit URL-encodes channelName before inserting it, so a name containing a slash stays
         * a single path segment.
         */
        @GET("v1/audio-call-through/{channelName}")
        fun getVoiceCallThrough(@Path("channelName") channelName: String): Observable<VoiceCallThroughResp>

        @GET("v1/audio-call")
        fun getVoiceCall(@Query("source") source: String): Observable<VoiceCallData>

        @GET("v1/pop-up-message")
        fun getPopUpMessage(): Observable<NoBodyEntity>

        @GET("v1/datings/{datingId}")
        fun getDatingById(@Path("datingId") datingId: Long): Observable<Dating>
    }
}
