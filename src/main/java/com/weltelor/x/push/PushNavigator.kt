package com.weltelor.x.push

import android.app.Application
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.garvolia.common.android.animation.BaseApplication

/**
 * Where a push leads when its notification is not shown, and clean-up of the app's push
 * notifications once a call has taken over the screen.
 */
object PushNavigator {

    /**
     * Brings the app's task to the front at its launcher screen (the conversation tab the push is
     * about is already the current page, so no new screen is stacked).
     */
    @JvmStatic
    fun navigate(app: Application) {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        app.startActivity(intent)
    }

    /**
     * Drops the notifications still waiting in the status bar (an answered call makes the
     * "calling" notifications stale).
     */
    @JvmStatic
    fun clearPending() {
        clearNotifications()
    }

    /** Removes every notification the app has posted. */
    @JvmStatic
    fun clearNotifications() {
        NotificationManagerCompat.from(BaseApplication.instance).cancelAll()
    }
}
