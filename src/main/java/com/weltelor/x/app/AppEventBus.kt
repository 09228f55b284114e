package com.weltelor.x.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Follows the app's activities (XApp registers it): which one is on top, and whether the app is
 * in the foreground. Each move between background and foreground is published as an [AppEvent].
 */
object AppEventBus : Application.ActivityLifecycleCallbacks {

    /**
     * The app came to the foreground ([foreground] true) or went to the background, with the
     * class name of the activity on top at that moment. [restored] is true when that activity
     * was recreated from a saved state.
     */
    class AppEvent(val className: String?, val foreground: Boolean, val restored: Boolean)

    private val subject = PublishSubject.create<AppEvent>()
    private val stateLiveData = MutableLiveData<Boolean>()
    private var startedCount = 0
    private var lastEvent = AppEvent(null, false, false)
    private var restoring = false

    /** The class name of the activity resumed last. */
    @JvmStatic
    var currentActivity: String? = null
        private set

    @JvmStatic
    fun isForeground(): Boolean = startedCount > 0

    @JvmStatic
    fun events(): Observable<AppEvent> = subject

    @JvmStatic
    fun currentEvent(): AppEvent = lastEvent

    /** True while the app is in the foreground. */
    @JvmStatic
    fun getStateLiveData(): LiveData<Boolean> = stateLiveData

    private fun publish(activity: Activity, foreground: Boolean) {
        val event = AppEvent(activity.javaClass.name, foreground, restoring)
        lastEvent = event
        stateLiveData.value = foreground
        subject.onNext(event)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        restoring = savedInstanceState != null
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            publish(activity, true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity.javaClass.name
        restoring = false
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) {
            startedCount--
            if (startedCount == 0) {
                publish(activity, false)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity.javaClass.name == currentActivity && activity.isFinishing) {
            currentActivity = null
        }
    }
}
