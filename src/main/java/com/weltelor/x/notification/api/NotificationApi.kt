package com.weltelor.x.notification.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.notification.data.NoteMessage
import com.weltelor.x.notification.data.Notification
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.f_2
import e.c.o
import e.c.t
import io.a.ab

object NotificationApi {
    /**
     * Built on first access, so App.me and the core URL are read then rather than when the object
     * loads.
     */
    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    interface ApiService {
        @f_2(a = "/v1/notifications")
        fun fetchNotifications(@t(a = "since") since: Long, @t(a = "size") size: Int): ab<List<Notification>>

        @o(a = "v1/notes")
        fun postNote(@a_2 noteMessage: NoteMessage): ab<Notification>
    }
}
