package com.weltelor.app

import android.app.Activity
import android.content.Intent

/**
 * Entry points the app reaches outside its own screens: the QR scanner of the debug tool, through
 * the scan intent that barcode scanner apps answer. Null when no installed app handles it.
 */
object AppHooks {
    const val ACTION_SCAN = "com.google.zxing.client.android.SCAN"

    @JvmStatic
    fun getLaunchIntent(activity: Activity): Intent? {
        val intent = Intent(ACTION_SCAN).putExtra("SCAN_MODE", "QR_CODE_MODE")
        return if (intent.resolveActivity(activity.packageManager) != null) intent else null
    }
}
