package com.weltelor.x.notification

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.weltelor.x.app.XApp

/** Whether the system lets this app post notifications, and the way to the setting that allows it. */
object StateManager {

    enum class State { open, closed }

    @JvmStatic
    fun getState(): State =
        if (NotificationManagerCompat.from(XApp.getInstance()).areNotificationsEnabled()) State.open else State.closed

    /** Opens the app's notification settings (the app details page before Android 8). */
    @JvmStatic
    fun openNotify() {
        val context = XApp.getInstance()
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
