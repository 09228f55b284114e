/*
 * Builds a JSON description of the device (app version, OS release and a list of identifiers),
 * caches it, and keeps it current as identifiers change. obtainDeviceId does the first build under
 * a lock. During that build each identifier is stored in a field, and then two change listeners
 * are subscribed. Each listener later rebuilds the list from those stored fields, swaps in the new
 * value it received, and overwrites the cached JSON. Callers never register anything themselves,
 * because the first obtainDeviceId call sets up the subscriptions.
 */
package com.weltelor.x.device

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import com.weltelor.x.app.XApp
import com.weltelor.x.device.oaid.OaidManager
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.statistics.track.OneIdManager
import com.garvolia.common.android.util2.LogUtils
import io.reactivex.functions.Consumer

object DeviceInfoManager {

    /**
     * Volatile so that the unlocked first null check in obtainDeviceId, and the later writes made
     * by the listeners, are visible across threads.
     */
    @Volatile
    private var deviceId: String? = null

    /**
     * The identifier fields are set by buildIdentifiers and by the listeners, and are read back by
     * the listeners to rebuild the list. A field stays null while its identifier was empty at
     * build time and no listener has set it.
     */
    private var uuidIdentifier: DeviceIdentifier? = null
    private var imeiIdentifier: DeviceIdentifier? = null
    private var meidIdentifier: DeviceIdentifier? = null
    private var oaidIdentifier: DeviceIdentifier? = null
    private var oneIdIdentifier: DeviceIdentifier? = null


    /**
     * Double-checked locking: the second null check inside the lock stops two racing first callers
     * from both building the JSON and subscribing the listeners twice. Later calls return the
     * cached string, which a listener may have replaced.
     */
    fun obtainDeviceId(): String? {
        if (deviceId == null) {
            synchronized(DeviceInfoManager::class.java) {
                if (deviceId == null) {
                    val appVersion = "1.42.2_76_" + XApp.umengChannel
                    val systemVersion = Build.VERSION.RELEASE
                    val deviceIdentifiers = buildIdentifiers()
                    val device = Device("1.42.2", appVersion, "Android", systemVersion, deviceIdentifiers)
                    // The subscriptions below run only on this first build, so each listener is
                    // attached once per process.
                    deviceId = JsonCodec.getInstance().toJson(device)

                    //注册oaid 变化监听
                    observeOaidChanges()
                    observeOneIdChanges()
                }
            }
        }
        return deviceId
    }

    //deviceIdentifier的获取顺序可以有一些优先级,这里先按设备Id, imei,meid的规则来构建
    private fun buildIdentifiers(): MutableList<DeviceIdentifier> {
        // The list starts with uuid, then imei, then meid (only on API 26 and above), then oaid,
        // then oneid. Empty values are skipped and leave their field null. For example, with no
        // IMEI or MEID, a present OAID and no OneId, the list is [uuid, oaid].
        val deviceIdentifiers = mutableListOf<DeviceIdentifier>()
        val deviceToken = DeviceIdFactory.deviceToken()
        uuidIdentifier = DeviceIdentifier("uuid", deviceToken)
        deviceIdentifiers.add(uuidIdentifier!!)

        val imei = DeviceIdFactory.imei()
        if (!TextUtils.isEmpty(imei)) {
            imeiIdentifier = DeviceIdentifier("imei", imei)
            deviceIdentifiers.add(imeiIdentifier!!)
        }

        val meid = DeviceIdFactory.meid()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(meid)) {
            meidIdentifier = DeviceIdentifier("meid", meid)
            deviceIdentifiers.add(meidIdentifier!!)
        }

        val oaid = OaidManager.oaid()
        if (!TextUtils.isEmpty(oaid)) {
            oaidIdentifier = DeviceIdentifier("oaid",oaid)
            deviceIdentifiers.add(oaidIdentifier!!)
        }

        val oneId = OneIdManager.getOneId()
        if (!TextUtils.isEmpty(oneId)) {
            oneIdIdentifier = DeviceIdentifier("oneid", oneId)
            deviceIdentifiers.add(oneIdIdentifier!!)
        }

        return deviceIdentifiers
    }


    /**
     * subscribe returns a Disposable that is dropped here, hence the lint suppression, so the
     * listener stays attached for the life of the process.
     */
    @SuppressLint("CheckResult")
    private fun observeOaidChanges() {
        OaidManager.oaidChanges().subscribe(OaidChangeListener)
    }

    @SuppressLint("CheckResult")
    private fun observeOneIdChanges() {
        OneIdManager.getOneIdObservable().subscribe(OneIdChangeListener)
    }

    private object OaidChangeListener : Consumer<String> {
        override fun accept(oaid: String) {
            onOaidChanged(oaid)
        }

        fun onOaidChanged(oaid: String?) {
            LogUtils.debug("updateDeviceInfoWhenOaidChange", "oaid =$oaid")
            // The rebuilt list puts oaid last, after oneid, so identifier order differs from the
            // order buildIdentifiers produces.
            val deviceIndentifiers = mutableListOf<DeviceIdentifier>()
            uuidIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            imeiIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            meidIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            oneIdIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            // An empty new OAID is left out of this list, but oaidIdentifier keeps its previous
            // value. If a later OneId change arrives, it re-adds that older OAID.
            if (!TextUtils.isEmpty(oaid)) {
                oaidIdentifier = DeviceIdentifier("oaid", oaid!!)
                deviceIndentifiers.add(oaidIdentifier!!)
            }

            // The version and OS fields are recomputed exactly as in obtainDeviceId, so the JSON
            // keeps the same shape.
            val appVersion = "1.42.2_76_" + XApp.umengChannel
            val systemVersion = Build.VERSION.RELEASE
            val device = Device("1.42.2", appVersion, "Android", systemVersion, deviceIndentifiers)
            //更新deviceId
            deviceId = JsonCodec.getInstance().toJson(device)
        }
    }

    private object OneIdChangeListener : Consumer<String> {
        override fun accept(oneId: String) {
            onOneIdChanged(oneId)
        }

        fun onOneIdChanged(oneId: String?) {
            LogUtils.debug("updateDeviceInfoWhenOneIdChange", "oneId =$oneId")
            // This mirrors the OAID listener: oneid goes last, and an empty oneId is omitted while
            // oneIdIdentifier keeps its old value.
            val deviceIndentifiers = mutableListOf<DeviceIdentifier>()
            uuidIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            imeiIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            meidIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            oaidIdentifier?.also {
                deviceIndentifiers.add(it)
            }
            if (!TextUtils.isEmpty(oneId)) {
                oneIdIdentifier = DeviceIdentifier("oneid", oneId!!)
                deviceIndentifiers.add(oneIdIdentifier!!)
            }

            val appVersion = "1.42.2_76_" + XApp.umengChannel
            val systemVersion = Build.VERSION.RELEASE
            val device = Device("1.42.2", appVersion, "Android", systemVersion, deviceIndentifiers)
            //更新deviceId
            deviceId = JsonCodec.getInstance().toJson(device)
        }
    }

}
