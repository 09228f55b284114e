/*
 * Sends the anti-fraud SDK's base device data to the device-marks endpoint as fire-and-forget work
 * on a background executor.
 */
package com.weltelor.x.device.repository

import com.ishumei.smantifraud.SmAntiFraud
import com.weltelor.x.device.DeviceMarksReq
import com.weltelor.x.device.api.DeviceMarksApiHolder
import com.weltelor.app.utils.TaskExecutor

class DeviceRepository private constructor() {

    private val api = DeviceMarksApiHolder.getApi()

    companion object {
        const val TAG = "DeviceRepository"

        fun getInstance(): DeviceRepository {
            return SingletonHolder.instance
        }
    }

    /**
     * The holder object defers creating the instance, and with it the API service, until
     * getInstance is first called.
     */
    private object SingletonHolder {
        @JvmField
        val instance = DeviceRepository()
    }

    fun reportDeviceMarks() {
        // Errors never reach the caller: the SDK call sits inside try/catch, and onErrorComplete
        // turns a failed request into plain completion. A null or empty payload sends nothing.
        TaskExecutor.execute(Runnable {
            try {
                val basesyn = SmAntiFraud.getBaseSyn()
                if (!basesyn.isNullOrEmpty()) {
                    api.postDeviceMarks(DeviceMarksReq(basesyn))
                            .ignoreElements()
                            .onErrorComplete()
                            .subscribe()
                }
            } catch (throwable: Throwable) {
            }

        })
    }
}
