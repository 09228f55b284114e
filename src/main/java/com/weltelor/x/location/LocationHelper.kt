/*
 * Obtains a single device location through the Baidu location SDK and publishes it as a latitude,
 * longitude pair in bd09ll coordinates. Callers either ask for location permission, in which case
 * a grant starts the client before their callback runs, or call locateIfPermitted when permission
 * may already be held. LocationReceiver pushes the first fix into a BehaviorSubject, which replays
 * the latest pair to late subscribers, and then stops the client.
 */
package com.weltelor.x.location

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.weltelor.x.permission.PermissionUtils
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.subjects.BehaviorSubject

object LocationHelper {

    private const val TAG = "LocationHelper"

    private val PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private lateinit var locationClient: LocationClient

    private val receiver = LocationReceiver()
    /**
     * Emits nothing until the first fix; after that, each new subscriber immediately receives the
     * most recent pair.
     */
    private val locationSubject = BehaviorSubject.create<Pair<Double, Double>>()

    fun getLocationSubject(): BehaviorSubject<Pair<Double, Double>> {
        return locationSubject
    }

    fun requestLocationPermission(activity: AppCompatActivity, action: (Boolean) -> Unit) {
        PermissionUtils.requestPermissions(
            activity,
            PERMISSIONS,
            PermissionCallback(action),
            false,
            false
        )
    }

    fun locateIfPermitted() {
        // Does nothing when permission is missing; no request is made and the subject receives
        // nothing.
        if (PermissionUtils.hasPermissions(*PERMISSIONS)) {
            startLocationClient()
        }
    }

    private fun startLocationClient() {
        // A new client replaces the field on every start, and any earlier client is stopped first;
        // the receiver stops whichever client is stored here, so this assignment must precede start().
        if (::locationClient.isInitialized) locationClient.stop()
        locationClient = LocationClient(BaseApplication.instance)
        locationClient.registerLocationListener(receiver)
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Battery_Saving // 设置定位模式：省电模式
        // 设置返回经纬度坐标类型；bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll")
        // 设置发起定位请求的间隔，单位ms
        // 设置为0，则代表单次定位，即仅定位一次
        option.setScanSpan(0)
        // 设置是否使用gps
        option.isOpenGps = true
        // 设置是否当GPS有效时输出GPS结果
        option.setLocationNotify(true)
        option.SetIgnoreCacheException(false)
        // 设置WiFi缓存有效期：5分钟
        option.setWifiCacheTimeOut(5 * 60 * 1000)
        // 不使用模拟GPS定位结果
        option.setEnableSimulateGps(false)
        locationClient.setLocOption(option)
        locationClient.start()
    }

    private class PermissionCallback(private val action: (Boolean) -> Unit) : PermissionUtils.PermissionResultListener {

        override fun onPermissionResult(granted: Boolean) {
            // The client is started before action runs, so action sees the request already under
            // way; on denial, action still runs with false.
            if (granted) {
                startLocationClient()
            }
            action(granted)
        }
    }


    class LocationReceiver : BDAbstractLocationListener() {

        override fun onReceiveLocation(location: BDLocation) {
            // 单次定位，收到结果后停止
            locationSubject.onNext(Pair(location.latitude, location.longitude))
            // Stopping here ends the single-shot request, and it stops whichever client
            // startLocationClient stored last.
            locationClient.stop()
        }
    }
}
