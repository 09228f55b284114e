package com.weltelor.x.device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.StringPreference
import java.util.UUID

/**
 * The device's identifiers: a uuid made once per install (the device token), and the IMEI and MEID
 * where the phone-state permission allows reading them.
 */
object DeviceIdFactory {

    private val uuidPref = StringPreference("device_uuid", null, true)

    /** The install's uuid, made on first use and kept. */
    @JvmStatic
    @Synchronized
    fun deviceToken(): String {
        uuidPref.get()?.let { return it }
        val uuid = UUID.randomUUID().toString()
        uuidPref.set(uuid)
        return uuid
    }

    /** The id the User-Agent carries: the same install uuid. */
    @JvmStatic
    fun create(): String = deviceToken()

    /** The IMEI where it can be read, else the Android id. */
    @JvmStatic
    fun fetchDeviceId(): String {
        val imei = imei()
        if (imei.isNotEmpty()) return imei
        return getDeviceId()
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String {
        val context = BaseApplication.instance ?: return ""
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun imei(): String {
        val tm = telephony() ?: return ""
        return try {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else @Suppress("DEPRECATION") tm.deviceId) ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun meid(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return ""
        val tm = telephony() ?: return ""
        return try {
            tm.meid ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }

    private fun telephony(): TelephonyManager? {
        val context = BaseApplication.instance ?: return null
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    }
}
