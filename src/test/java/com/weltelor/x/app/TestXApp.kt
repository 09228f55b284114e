package com.weltelor.x.app

import android.content.ComponentName
import android.content.Intent
import com.galravan.photon.push.PhotonPushManager
import com.galravan.photon.push.service.PushService
import com.weltelor.x.longlink.LongLinkHelper
import com.weltelor.x.repository.UserRepository
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app's own start as the tests run it (Robolectric takes a `Test` + application class of the application's
 * package in its place): push's referee setting points at this machine before XApp starts push, so that no
 * test reaches the referee address built into the push library.
 */
class TestXApp : XApp() {
    override fun onCreate() {
        val referee = System.getProperty("push.referee")
        PhotonPushManager.setRefereeServer(this, referee ?: "127.0.0.1:9")
        // a push stand-in to reach (push.referee set): PushService binds as on a phone, which Robolectric doesn't do by itself
        if (referee != null) shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, PushService::class.java),
            Robolectric.buildService(PushService::class.java).create().get().onBind(Intent()))
        super.onCreate()
        // as on a fresh install: no observed user or long link left by an earlier test of this sandbox
        UserRepository.stopObservingCurrentUser()
        LongLinkHelper.close()
    }
}
