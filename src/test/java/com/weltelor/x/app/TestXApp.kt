package com.weltelor.x.app

import com.galravan.photon.push.PhotonPushManager
import com.weltelor.x.longlink.LongLinkHelper
import com.weltelor.x.repository.UserRepository

/**
 * The app's own start as the tests run it (Robolectric takes a `Test` + application class of the application's
 * package in its place): push's referee setting points at this machine before XApp starts push, so that no
 * test reaches the referee address built into the push library.
 */
class TestXApp : XApp() {
    override fun onCreate() {
        PhotonPushManager.setRefereeServer(this, System.getProperty("push.referee", "127.0.0.1:9"))
        super.onCreate()
        // as on a fresh install: no observed user or long link left by an earlier test of this sandbox
        UserRepository.stopObservingCurrentUser()
        LongLinkHelper.close()
    }
}
