/*
 * Builds one Retrofit service on first use of api, aimed at the core URL from EnvironmentConfig,
 * and declares two calls that each return an RxJava Observable: a paged notification fetch keyed
 * by a since value and a page size, and a note post.
 */
package com.weltelor.x.notification.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.notification.data.NoteMessage
import com.weltelor.x.notification.data.Notification
import com.garvolia.common.android.animation.App
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import io.reactivex.Observable

object NotificationApi {
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {
        /**
         * The leading slash makes Retrofit resolve this path from the host root, while postNote's
         * relative path is appended to the base URL.
         */
        @GET("/v1/notifications")
        fun fetchNotifications(@Query("since") since: Long, @Query("size") size: Int): Observable<List<Notification>>

        @POST("v1/notes")
        fun postNote(@Body noteMessage: NoteMessage): Observable<Notification>
    }
}
