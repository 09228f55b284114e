package com.weltelor.x.statistics.track

import com.garvolia.common.android.j.prefs.StringPreference
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The device's OneID, as the OneID service last issued it, kept across starts, and a stream of
 * later changes.
 */
object OneIdManager {

    private val oneIdPref = StringPreference("device_one_id", null, true)
    private val changes = PublishSubject.create<String>()

    @JvmStatic
    fun getOneId(): String = oneIdPref.get() ?: ""

    @JvmStatic
    fun getOneIdObservable(): Observable<String> = changes

    /** Called with the id the OneID service issued; a new value is kept and announced. */
    @JvmStatic
    fun onOneIdReceived(oneId: String?) {
        if (oneId.isNullOrEmpty() || oneId == oneIdPref.get()) return
        oneIdPref.set(oneId)
        changes.onNext(oneId)
    }
}
