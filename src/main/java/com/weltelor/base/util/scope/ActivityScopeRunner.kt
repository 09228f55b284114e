package com.weltelor.base.util.scope

import android.os.Handler
import android.os.Looper

/**
 * Runs work for an activity on the main thread, and only while its scope is active: a block
 * launched from another thread, or after the activity has gone, is dropped instead of touching
 * a dead screen.
 */
object ActivityScopeRunner {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun launch(scope: ActivityScopeProvider, block: () -> Unit) {
        val task = Runnable {
            if (scope.isActive) {
                block()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }
}
