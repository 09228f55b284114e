/*
 * Cancels the given countdown timer when the observed lifecycle reaches ON_DESTROY, so the timer
 * stops updating views.
 */
package com.weltelor.x.dating.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class TimerCancelObserver(private val timer: DatingToStartViewHolder.StartCountdownTimer): LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        timer.cancel()
    }
}
