/*
 * Shows a layered entrance animation: a background slides in from above, then an image moves and
 * shrinks to a target position, then a like icon pops in with an overshoot. The constructor
 * inflates the layout and picks a female or male image based on the current user. startAnimation
 * waits for layout when needed, because the animation values depend on measured sizes and
 * positions. It builds the chained AnimatorSet once and replays it after resetViews hides
 * everything again. cancelAnimation drops the set so the next start rebuilds it.
 */
package com.weltelor.x.vip.animatorView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.dpToPx
import com.garvolia.common.android.animation.AnimationHelper
import kotlinx.android.synthetic.main.animator_see_page_view.view.*

class SeePageAnimatorView : FrameLayout {

    // Set true by the set's start listener and cleared on end or cancel; startAnimation ignores
    // calls while it is true.
    private var playing: Boolean = false
    // Built lazily by playEnterAnimation and reused for later replays; cancelAnimation sets it
    // back to null.
    private var animatorSet: AnimatorSet? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // The image is chosen once here from UserRepository's current user, so a later change of user
    // does not update this view.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.animator_see_page_view, this, true)
        if(UserUtils.isFemale(UserRepository.getCurrentUser())){
            imageView.setImageResource(R.drawable.img_see_animator_female)
        }else{
            imageView.setImageResource(R.drawable.img_see_animator_male)
        }
    }

    fun startAnimation() {
        if (playing) return

        // View sizes are needed for the animation values, so wait for layout if necessary
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            // The listener removes itself first, so it fires once per call and later layout passes
            // do not restart the animation.
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    if (animatorSet == null) {
                        playEnterAnimation()
                    } else {
                        resetViews()
                        animatorSet?.start()
                    }
                }
            })
        } else {
            if (animatorSet == null) {
                playEnterAnimation()
            } else {
                // Hiding the views first lets the start listeners reveal each one only when its
                // own stage begins.
                resetViews()
                animatorSet?.start()
            }
        }
    }

    private fun playEnterAnimation() {
        // The start value is the negative measured height, so with a 400 px background it starts
        // at -400 and slides down to 0, entering from above.
        val enterBackgroundAnimator = AnimationHelper.createAnimator(backgroundView, "TranslationY", 0, 500,
                FastOutSlowInInterpolator(), -backgroundView.height.toFloat(), 0f)
        val breathTransYAnimator = AnimationHelper.createAnimator(imageView, "TranslationY", 0, 500,
                FastOutSlowInInterpolator(), 150.dpToPx().toFloat(), 0f)
        val alphaAnimator = AnimationHelper.createAnimator(imageView, "Alpha", 0, 500,
                LinearInterpolator(), 0f, 1f)
        val enterSetAnimator = AnimationHelper.playTogether(enterBackgroundAnimator, breathTransYAnimator, alphaAnimator)
        enterSetAnimator.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                // Views are made visible only when this stage starts, so they stay hidden while
                // the set is still pending.
                backgroundView.visibility = VISIBLE
                imageView.visibility = VISIBLE
            }
        })

        // The offset is the gap between the two views' current y positions, captured once. A
        // replay reuses it because the set is not rebuilt unless it was cancelled.
        val breathTransYAnimator1 = AnimationHelper.createAnimator(imageView, "TranslationY", 0, 500,
                FastOutSlowInInterpolator(), 0f, imageViewEnd.y - imageView.y)
        val breathSX = AnimationHelper.createAnimator(imageView, "ScaleX", 0, 500,
                FastOutSlowInInterpolator(), 1.5f, 1f)
        val breathSY = AnimationHelper.createAnimator(imageView, "ScaleY", 0, 500,
                FastOutSlowInInterpolator(), 1.5f, 1f)
        // This local shadows the field; the field is reached through this.animatorSet below.
        val animatorSet = AnimationHelper.playTogether(breathTransYAnimator1, breathSX, breathSY)

        val likeIconAnimator = AnimationHelper.playTogether(AnimationHelper.createAnimator(likeIconSeeItem, "ScaleX", 0, 500,
                OvershootInterpolator(2f), 0f, 1f),
                AnimationHelper.createAnimator(likeIconSeeItem, "ScaleY", 0, 500,
                        OvershootInterpolator(2f), 0f, 1f))

        likeIconAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                likeIconSeeItem.visibility = View.VISIBLE
            }

        })

        // The after() calls chain the three stages strictly in order: entrance, then move and
        // scale, then the like icon.
        this.animatorSet = AnimatorSet()
        this.animatorSet?.apply {
            play(enterSetAnimator)
            play(animatorSet).after(enterSetAnimator)
            play(likeIconAnimator).after(animatorSet)
        }
        this.animatorSet?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                playing = true
            }
        })
        // Clearing the flag on both end and cancel lets startAnimation run again however the set
        // stops.
        this.animatorSet?.addListener(object : Animator.AnimatorListener {

            override fun onAnimationEnd(animation: Animator) {
                playing = false
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                playing = false
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        this.animatorSet?.start()
    }

    private fun resetViews() {
        backgroundView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE
        // A scale of 1.5 matches the first value of the second stage's scale animators, so the
        // image does not jump when that stage begins.
        imageView.scaleX = 1.5f
        imageView.scaleY = 1.5f
        likeIconSeeItem.visibility = View.INVISIBLE
    }

    // Only a running set is cancelled; its cancel listener clears playing. Nulling the field
    // forces a rebuild with fresh sizes, while a finished set is kept for replay.
    fun cancelAnimation() {
        if (animatorSet?.isRunning ?: false) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }
}
