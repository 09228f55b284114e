/*
 * Inflates a layout that holds a ripple view and an avatar, and keeps one ripple animator running
 * only while the view is attached and shown. Attaching the view or making it visible starts the
 * animator through RadarAnimations.toggleAnimator. Detaching or hiding the view cancels it.
 * Tapping the avatar plays a separate one-off animator on the avatar and calls start on the ripple
 * view directly.
 */
package com.weltelor.x.view.recommend

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.app.view.radar.RadarAnimations
import com.garvolia.common.android.animation.AnimationHelper
import kotlinx.android.synthetic.main.recommend_loading_view.view.*

class RecommendLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val rippleAnimator: Animator

    init {
        LayoutInflater.from(context).inflate(R.layout.recommend_loading_view, this, true)
        // This is built after inflation, because ripple only exists once the layout is inflated.
        rippleAnimator = RadarAnimations.createRippleAnimator(ripple)
        rippleAvatar.setOnClickListener {
            AnimationHelper.playAnimator(rippleAvatar, RadarAnimations.createViewAnimator(rippleAvatar))
            ripple.start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startRipple()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRipple()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The changed view may be an ancestor, so this view's own visibility is checked too. Any
        // other combination cancels the ripple.
        if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            startRipple()
        } else {
            stopRipple()
        }
    }

    private fun startRipple() {
        // This is reached from both attach and visibility callbacks, so it can run more than once
        // while the view stays shown.
        RadarAnimations.toggleAnimator(rippleAnimator)
    }

    private fun stopRipple() {
        rippleAnimator.cancel()
    }
}
