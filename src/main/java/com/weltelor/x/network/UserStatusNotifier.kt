/*
 * Reacts to account status errors reported through ErrorListener. onNetError is treated as a ban:
 * it is pushed to observers and then redirects to the banned screen on the main thread. An auth
 * failure redirects to the welcome screen, and a retry signal shows the old-version toast.
 */
package com.weltelor.x.network

import com.weltelor.x.network.error.ErrorListener
import com.weltelor.x.userstatus.UserStatusNavigator
import com.garvolia.common.android.animation.AndroidUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

object UserStatusNotifier : ErrorListener {
    const val USER_STATUS_ERROR_TAG = "UserStatusError"

    /**
     * A PublishSubject keeps no value, so observers that subscribe after a ban was emitted do not
     * receive it.
     */
    private val bannedSubject = PublishSubject.create<Boolean>()

    fun observeBanned(): Observable<Boolean> {
        return bannedSubject.observeOn(AndroidSchedulers.mainThread())
    }

    override fun onNetError() {
        FileLogger.debug(USER_STATUS_ERROR_TAG, "banned")
        bannedSubject.onNext(true)
        AndroidUtils.runOnMainThread(BannedRunnable)
    }

    override fun onBusinessError() {
        FileLogger.debug(USER_STATUS_ERROR_TAG, "authFailed")
        UserStatusNavigator.redirectToWelcome()
    }

    override fun onRetry() {
        UserStatusNavigator.showOldVersionToast()
    }

    private object BannedRunnable : Runnable {
        override fun run() {
            UserStatusNavigator.redirectToBanned()
        }
    }
}
