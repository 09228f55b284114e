package com.weltelor.base.util.scope

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The scope of one activity: alive until the activity finishes or is destroyed. It holds the
 * activity weakly, so a scope kept by a callback does not keep the activity.
 */
class ActivityScopeProvider private constructor(activity: Activity) {
    private val activityRef = WeakReference(activity)

    val isActive: Boolean
        get() = activityRef.get()?.let { !it.isFinishing && !it.isDestroyed } ?: false

    companion object {
        @JvmStatic
        fun from(activity: Activity): ActivityScopeProvider = ActivityScopeProvider(activity)
    }
}
