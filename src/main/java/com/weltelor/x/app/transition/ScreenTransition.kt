/*
 * Base for transitions between a FROM and a TO screen: subclasses supply the enter and exit
 * animators, while the fixed defaults report interactive, exit disabled and no shared view, and
 * clear pending animations.
 */
package com.weltelor.x.app.transition

import android.animation.Animator
import android.view.View
import com.weltelor.base.fragment.TaskHost

abstract class ScreenTransition<FROM, TO> {
    fun isInteractive() = true

    fun onTransitionPrepare(from: FROM, to: TO) {
    }

    fun isExitEnabled() = false

    abstract fun createEnterAnimator(from: FROM, to: TO): Animator?

    abstract fun createExitAnimator(from: FROM, to: TO): Animator?

    fun getSharedView(to: TO): View? = null

    fun clearEnterAnimation(act: TaskHost) {
        act.overridePendingTransition(0, 0)
    }

    fun clearExitAnimation(act: TaskHost) {
        act.overridePendingTransition(0, 0)
    }
}
