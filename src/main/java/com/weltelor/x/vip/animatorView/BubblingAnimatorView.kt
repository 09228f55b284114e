/*
 * Shows a flower image that pops in, drifts upward and fades, then repeats once, drawing past the
 * view's bounds because child clipping is off. startAnimating resets the shared isCancelled flag
 * and bubbleCount, waiting for layout first if needed, then calls animateBubble. animateBubble
 * builds one AnimatorSet per bubble, and its listeners count each start and, on end, either chain
 * the next bubble or hide the image. stopAnimating sets isCancelled before cancelling so that end
 * callback hides the image instead of chaining, and detaching from the window calls it.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import java.util.Random

class BubblingAnimatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context)
    /**
     * Holds the set for the bubble currently animating. It is replaced on every bubble and set to
     * null by stopAnimating.
     */
    private var animatorSet: AnimatorSet? = null

    private var isCancelled = false
    /**
     * Counts started bubbles in the current run and is read by the end listener to limit the run
     * to two.
     */
    private var bubbleCount = 0

    /**
     * Pool of images a bubble can show. Picking uses Random.nextInt(size), so the array must not
     * be empty or the pick throws.
     */
    private val flowerIcons = arrayOf(R.drawable.flower_emoji)

    init {
        clipChildren = false
        imageView.setImageResource(flowerIcons[Random().nextInt(flowerIcons.size)])
        addView(imageView)
        // Kept hidden until the enlarge animation's start listener makes it visible.
        imageView.visibility = View.INVISIBLE
    }

    fun startAnimating() {
        // Waits until the view has been laid out and has no pending layout before animating;
        // otherwise the same start is deferred to the next layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            isCancelled = false
            bubbleCount = 0

            animateBubble(imageView)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot listener: removing it first keeps later layout changes from
                    // restarting the animation.
                    view.removeOnLayoutChangeListener(this)

                    isCancelled = false
                    bubbleCount = 0

                    animateBubble(imageView)
                }
            })
        }
    }

    fun stopAnimating() {
        if (animatorSet?.isRunning == true) {
            // Must be set before cancel(), because cancelling an Animator also fires
            // onAnimationEnd, and that callback reads this flag to hide the image rather than
            // chain another bubble.
            isCancelled = true
            animatorSet?.cancel()
            animatorSet = null
        }
    }

    private fun animateBubble(view: ImageView) {
        // Don't start another bubble while one is still animating
        if (animatorSet?.isRunning == true) {
            return
        }

        // Set random bubble
        view.setImageResource(flowerIcons[Random().nextInt(flowerIcons.size)])

        // Undoes the previous bubble's end state (alpha 0, raised position) so each bubble starts
        // in place and opaque. Scale needs no reset because enlarge animates it up from 0.
        resetBubble(view)

        // Components of a single bubble
        val enlarge = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(view, "ScaleX", 0, 200, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(view, "ScaleY", 0, 200, OvershootInterpolator(), 0f, 1f)
        )

        enlarge.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {
                imageView.visibility = View.VISIBLE
            }
        })

        val travelAndFade = AnimationHelper.createAnimator(view, "TranslationY", 0, 1200, PolynomialInterpolator(), 0f, -80.dpToPx().toFloat())
        val fadeOut = AnimationHelper.createAnimator(view, "Alpha", 0, 200, LinearInterpolator(), 1f, 0f)

        animatorSet = AnimatorSet()
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {}

            override fun onAnimationStart(animator: Animator) {
                // Runs once per bubble: the first set start makes it 1, the second makes it 2.
                bubbleCount++
            }
        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                // Show at most two bubbles in a row unless stopped earlier
                if (!isCancelled && bubbleCount < 2) {
                    // With bubbleCount 1 after the first bubble, a second one starts. After that
                    // it is 2, so the else branch runs and the image is set to GONE.
                    animateBubble(imageView)
                } else {
                    imageView.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animator: Animator) {}
        })
        animatorSet = animatorSet?.apply {
            play(enlarge)
            // The upward travel runs alongside the scale-in rather than after it.
            play(travelAndFade).with(enlarge)
            // The fade is offset 1000 ms from the set's start, not chained to another animation,
            // so it overlaps the last part of the travel.
            play(fadeOut).after(1000)
            start()
        }
    }

    private fun resetBubble(view: ImageView) {
        view.alpha = 1f
        view.translationY = 0f
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any running bubble so no animation keeps driving the image after the view leaves
        // the window.
        stopAnimating()
    }


}
