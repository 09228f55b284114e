/*
 * Process-wide singleton holding the logged-in user, a flag, and a progress baseline that
 * animateProgress reads and then replaces.
 */
package com.weltelor.x.login.new_

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import com.weltelor.x.db.user.User

object LoginSession {
    var user: User? = null
    var flag: Boolean = false

    // 基准进度
    var progress: Int = 0


    fun animateProgress(progressBar: ProgressBar, progress: Int) {
        progressBar.progress = this.progress
        val anim = ObjectAnimator.ofInt(progressBar, "progress", this.progress, progress)
        anim.duration = 300L
        anim.interpolator = LinearInterpolator()
        anim.startDelay = 200L
        anim.start()
        // Stored at once, before the delayed animation runs, so the next call starts from this
        // value.
        this.progress = progress
    }

}
