/*
 * A view used as a banner page that inflates a layout holding four small icons with captions and
 * one big icon, then plays an intro in sequence: each small icon pops in as its caption fades up,
 * then all four slide onto matching end-marker views while the captions fade out and the big icon
 * scales up. setVisibleToUser builds the AnimatorSet only once the view is laid out, because the
 * slide offsets come from measured positions. start() replays the stored set and stop() cancels
 * it. The running flag, kept by the set's own listeners, blocks rebuilding or replaying while a
 * run is in progress.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator

import androidx.core.view.ViewCompat

import com.weltelor.app.R
import com.weltelor.vip.BannerAdapter
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator

import kotlinx.android.synthetic.main.animator_filter_view.view.*

class AnimatorFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BannerAdapter.BannerView(context, attrs, defStyleAttr) {

    // Set built by the last animateIn call. start() replays it. stop() cancels and clears it only
    // while it is running, so after such a stop() nothing plays until setVisibleToUser builds a
    // new set.
    private var animatorSet: AnimatorSet? = null
    // True from the set's start until it ends or is cancelled. Only the listeners added in
    // animateIn write it.
    private var running: Boolean = false
    // while set, the next start() call is skipped
    private var canStart: Boolean = false

    // The flag is raised right after inflating, so the first start() after construction only
    // clears it and plays nothing.
    init {
        LayoutInflater.from(context).inflate(R.layout.animator_filter_view, this, true)
        canStart = true
    }

    // Replays the stored set after putting the views back into their hidden, unmoved state, since
    // a finished run leaves the icons shown and translated. With no stored set, nothing plays.
    override fun start() {
        if (canStart) {
            canStart = false
            return
        }
        // A run in progress is left alone rather than restarted from the top.
        if (running)
            return

        resetViews()
        animatorSet?.start()
    }

    // Ignored while a run is in progress. Otherwise animateIn runs now or after the next layout,
    // because it reads widths, heights and x/y positions that are zero or stale before layout.
    override fun setVisibleToUser(isVisibleToUser: Boolean) {
        if (running)
            return

        // A pending layout request means positions may still change, so the build waits for that
        // layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            animateIn(isVisibleToUser)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot listener, removed first so that later layout changes do not rebuild
                    // and restart the animation.
                    v.removeOnLayoutChangeListener(this)
                    animateIn(isVisibleToUser)
                }
            })
        }
    }

    // Only a running set is cancelled and dropped. A finished or never-started set is kept so a
    // later start() can replay it. Cancelling fires the cancel listener, which clears running.
    override fun stop() {
        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }

    // Hides the four icons and the big icon (each is shown again by its step's onAnimationStart)
    // and zeroes every translation. Scale is left as is because each icon's scale animators begin
    // from 0.
    private fun resetViews() {
        heightImageView.visibility = View.INVISIBLE
        moneyImageView.visibility = View.INVISIBLE
        schoolImageView.visibility = View.INVISIBLE
        houseImageView.visibility = View.INVISIBLE
        heightTextView.alpha = 0f
        heightTextView.translationY = 0f
        heightImageView.translationY = 0f
        moneyImageView.translationY = 0f
        moneyImageView.translationX = 0f
        moneyTextView.translationY = 0f
        schoolImageView.translationX = 0f
        schoolImageView.translationY = 0f
        schoolTextView.translationY = 0f
        houseImageView.translationY = 0f
        houseTextView.translationY = 0f
        bigIconView.visibility = View.INVISIBLE
    }

    // Builds a new five-step AnimatorSet, stores it and starts it at once. With visibility false
    // every step has zero duration, so the views jump straight to the end state.
    private fun animateIn(visibility: Boolean) {
        // A finished run leaves the icons moved; the offsets below are taken from the unmoved views.
        resetViews()
        // Height step: the icon's scale overshoots slightly past 1 before settling, while its
        // caption fades from 0 to 1.
        val heightIconInAnimator = AnimationHelper.combine(
                AnimationHelper.ofFloat(heightImageView, "ScaleX", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(heightImageView, "ScaleY", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(heightTextView, "Alpha", 0, 300L, LinearInterpolator(), 0f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    // Shown only when its own step begins, because resetViews left it INVISIBLE
                    // and later icons must stay hidden while earlier ones animate.
                    heightImageView.visibility = View.VISIBLE
                }

            })
        }

        // Same pop-in for the money icon and caption; it plays after the height step.
        val moneyIconInAnimator = AnimationHelper.combine(
                AnimationHelper.ofFloat(moneyImageView, "ScaleX", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(moneyImageView, "ScaleY", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(moneyTextView, "Alpha", 0, 300L, LinearInterpolator(), 0f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    moneyImageView.visibility = View.VISIBLE
                }

            })
        }
        // Same pop-in for the school icon and caption; it plays after the money step.
        val schoolIconInAnimator = AnimationHelper.combine(
                AnimationHelper.ofFloat(schoolImageView, "ScaleX", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(schoolImageView, "ScaleY", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(schoolTextView, "Alpha", 0, 300L, LinearInterpolator(), 0f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    schoolImageView.visibility = View.VISIBLE
                }

            })
        }
        // Same pop-in for the house icon and caption; it plays after the school step.
        val houseIconInAnimator = AnimationHelper.combine(
                AnimationHelper.ofFloat(houseImageView, "ScaleX", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(houseImageView, "ScaleY", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(houseTextView, "Alpha", 0, 300L, LinearInterpolator(), 0f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    houseImageView.visibility = View.VISIBLE
                }

            })
        }
        // Pivot at bottom centre, so the big icon grows upward from its bottom edge; for a 120×80
        // view the pivot is (60, 80).
        bigIconView.pivotX = bigIconView.width.toFloat() / 2
        bigIconView.pivotY = bigIconView.height.toFloat()
        // Each icon moves by its End view's position minus its own, so it finishes on that marker.
        // For example, heightImageViewEnd.y 480 and heightImageView.y 200 give translationY 0→280.
        // Captions reuse their icon's vertical offset and fade from 1 to 0. Only the money and
        // school icons also move sideways. The offsets are fixed here, so a replay through start()
        // reuses them.
        val iconsOutAnimator = AnimationHelper.combine(
                AnimationHelper.ofFloat(heightImageView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, heightImageViewEnd.y - heightImageView.y),
                AnimationHelper.ofFloat(heightTextView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, heightImageViewEnd.y - heightImageView.y),
                AnimationHelper.ofFloat(heightTextView, "Alpha", 0, 300L, PolynomialInterpolator(), 1f, 0f),
                AnimationHelper.ofFloat(moneyImageView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, moneyImageViewEnd.y - moneyImageView.y),
                AnimationHelper.ofFloat(moneyImageView, "TranslationX", 0, 300L, PolynomialInterpolator(), 0f, moneyImageViewEnd.x - moneyImageView.x),
                AnimationHelper.ofFloat(moneyTextView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, moneyImageViewEnd.y - moneyImageView.y),
                AnimationHelper.ofFloat(moneyTextView, "Alpha", 0, 300L, PolynomialInterpolator(), 1f, 0f),
                AnimationHelper.ofFloat(schoolImageView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, schoolImageViewEnd.y - schoolImageView.y),
                AnimationHelper.ofFloat(schoolImageView, "TranslationX", 0, 300L, PolynomialInterpolator(), 0f, schoolImageViewEnd.x - schoolImageView.x),
                AnimationHelper.ofFloat(schoolTextView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, schoolImageViewEnd.y - schoolImageView.y),
                AnimationHelper.ofFloat(schoolTextView, "Alpha", 0, 300L, PolynomialInterpolator(), 1f, 0f),
                AnimationHelper.ofFloat(houseImageView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, houseImageViewEnd.y - houseImageView.y),
                AnimationHelper.ofFloat(houseTextView, "TranslationY", 0, 300L, PolynomialInterpolator(), 0f, houseImageViewEnd.y - houseImageView.y),
                AnimationHelper.ofFloat(houseTextView, "Alpha", 0, 300L, PolynomialInterpolator(), 1f, 0f),
                AnimationHelper.ofFloat(bigIconView, "ScaleX", 0, 300L, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.ofFloat(bigIconView, "ScaleY", 0, 300L, OvershootInterpolator(), 0f, 1f)
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    // The big icon appears as the last step begins, with its scale starting at 0.
                    bigIconView.visibility = View.VISIBLE
                }
            })
        }
        // The previous set is cancelled before the field is replaced, so it cannot keep driving
        // the same views.
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            // An AnimatorSet duration is applied to every child animation, so 0 makes each step
            // finish immediately.
            if (!visibility)
                duration = 0L
        }
        // after() chains the steps strictly: money starts when height ends, school when money
        // ends, house when school ends, and the slide-out when house ends.
        animatorSet?.apply {
            play(heightIconInAnimator)
            play(moneyIconInAnimator).after(heightIconInAnimator)
            play(schoolIconInAnimator).after(moneyIconInAnimator)
            play(houseIconInAnimator).after(schoolIconInAnimator)
            play(iconsOutAnimator).after(houseIconInAnimator)
        }
        if (animatorSet != null) {
            // Marks the run as in progress so setVisibleToUser and start() leave it alone.
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    running = true
                }
            })
        }
        if (animatorSet != null) {
            // Cancelling through stop() or a rebuild clears the flag here.
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {

                }

                override fun onAnimationCancel(animation: Animator) {
                    running = false
                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
        }
        if (animatorSet != null) {
            // A normal finish also clears the flag, so the next setVisibleToUser or start() can
            // run again.
            animatorSet?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    running = false
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
        }
        // Starts at once. The set stays stored so start() can play it again later.
        animatorSet?.start()
    }
}
