package com.weltelor.x.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runtime permissions for the screens: asks for the ones not yet granted and tells the caller
 * whether all of them are granted. The answer comes through a small fragment added to the asking
 * activity, which removes itself once the system has answered.
 */
object PermissionHelper {

    interface PermissionCallback {
        fun onPermissionResult(permissionGranted: Boolean)
    }

    private const val TAG = "PermissionHelper"
    private const val REQUEST_CODE = 0x5e1

    /**
     * Asks for [permissions]. When all are held already (or none are asked for) the callback is
     * told true at once. With [explainFirst] the user is told why before the system asks, when
     * the system says a rationale is due. With [settingsOnDenied] a refusal opens the app's
     * settings page, where the permission can still be given.
     */
    @JvmStatic
    fun request(
        activity: FragmentActivity,
        permissions: Array<String>,
        callback: PermissionCallback,
        explainFirst: Boolean,
        settingsOnDenied: Boolean
    ) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(true)
            return
        }
        val ask = {
            val fragment = RequestFragment()
            fragment.permissions = missing.toTypedArray()
            fragment.callback = callback
            fragment.settingsOnDenied = settingsOnDenied
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        }
        if (explainFirst && missing.any { activity.shouldShowRequestPermissionRationale(it) }) {
            AlertDialog.Builder(activity)
                .setMessage("需要获取相关权限才能继续使用该功能")
                .setPositiveButton("去授权") { _, _ -> ask() }
                .setNegativeButton("取消") { _, _ -> callback.onPermissionResult(false) }
                .setCancelable(false)
                .show()
        } else {
            ask()
        }
    }

    /** True when every result is a grant. */
    internal fun allGranted(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    class RequestFragment : Fragment() {
        internal var permissions: Array<String> = emptyArray()
        internal var callback: PermissionCallback? = null
        internal var settingsOnDenied = false

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) {
                // Recreated by the system without its caller: nobody waits for an answer.
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
        }

        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val granted = allGranted(grantResults)
            if (!granted && settingsOnDenied) {
                val context = requireContext()
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
            }
            callback?.onPermissionResult(granted)
            callback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
