package com.weltelor.x.device.oaid

import com.garvolia.common.android.j.prefs.StringPreference
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The device's OAID (the advertising id of the Chinese device alliance): the last one the OAID
 * provider reported, kept across starts, and a stream of later changes.
 */
object OaidManager {

    private val oaidPref = StringPreference("device_oaid", null, true)
    private val changes = PublishSubject.create<String>()

    @JvmStatic
    fun oaid(): String = oaidPref.get() ?: ""

    @JvmStatic
    fun oaidChanges(): Observable<String> = changes

    /** Called with the id the OAID provider returned; a new value is kept and announced. */
    @JvmStatic
    fun onOaidReceived(oaid: String?) {
        if (oaid.isNullOrEmpty() || oaid == oaidPref.get()) return
        oaidPref.set(oaid)
        changes.onNext(oaid)
    }
}
