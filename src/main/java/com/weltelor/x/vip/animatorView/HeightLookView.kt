/*
 * Plays a staged entrance animation for a banner page that shows the current user's avatar and
 * display name, which are inflated once in the constructor. setVisibleToUser waits until the view
 * is laid out, because the translation targets are read from child positions. buildAnimations then
 * cancels any earlier set, builds and starts a new AnimatorSet of three timed groups. start
 * replays the stored set after restoring the children's initial state, and stop cancels a running
 * set and drops it. animatorSet holds the set to replay, while the two flags decide whether start
 * acts.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.weltelor.app.R
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.vip.BannerAdapter
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.AnimationHelper

import widget.VDraweeView

class HeightLookView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BannerAdapter.BannerView(context, attrs, defStyleAttr) {


    /**
     * The last built set. It is null before the first build and after stop cancels a running one;
     * until setVisibleToUser builds again, start has nothing to replay.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * True from construction until the first start call, which consumes it instead of resetting
     * and replaying.
     */
    private var pendingFirstShow = false
    /**
     * True between the set's start and end callbacks; start does nothing while it holds, so a
     * running sequence is never reset midway.
     */
    private var animating = false

    init {
        inflate(context, R.layout.animator_heighlook_view, this)
        XApp.imageLoader.load(
            findViewById<VDraweeView>(R.id.post_group_icon),
            UserUtils.avatarUrl(UserRepository.getCurrentUser())?.withSizeQuarter()
        )
        findViewById<TextView>(R.id.userName).text = UserUtils.getDisplayName(UserRepository.getCurrentUser())
        pendingFirstShow = true
    }

    override fun setVisibleToUser(isVisibleToUser: Boolean) {
        // Positions read in buildAnimations mean something only after layout, so building waits
        // for a layout pass when none has happened or one is pending.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested()) {
            buildAnimations(isVisibleToUser)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removed first so the build runs once, not on every later layout change.
                    view.removeOnLayoutChangeListener(this)
                    buildAnimations(isVisibleToUser)
                }
            })
        }
    }

    /**
     * When visibleToUser is false, the set gets a zero duration, which overrides
     * every child's duration.
     */
    private fun buildAnimations(visibleToUser: Boolean) {
        val animatorScaleMe = AnimationHelper.playTogether(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.userItemMe),
                "ScaleX",
                0,
                200,
                OvershootInterpolator(),
                *floatArrayOf(0.0f, 1.0f)
            ),
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.userItemMe),
                "ScaleY",
                0,
                200,
                OvershootInterpolator(),
                *floatArrayOf(0.0f, 1.0f)
            )
        )
        animatorScaleMe.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                // resetViews leaves userItemMe invisible, so it appears only when its scale-in
                // begins.
                findViewById<View>(R.id.userItemMe).visibility = View.VISIBLE
            }

        })
        val animatorTranslation = AnimationHelper.playTogether(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.userItemMe),
                "TranslationY",
                0,
                400,
                LinearInterpolator(),
                *floatArrayOf(0.0f, findViewById<View>(R.id.userItemBgParent).y - findViewById<View>(R.id.userItemMe).top)
            ),
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.userItemBg),
                "TranslationY",
                0,
                400,
                LinearInterpolator(),
                *floatArrayOf(
                    0.0f,
                    -((findViewById<View>(R.id.userItemBg).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                        ?: 0).toFloat()
                )
            )
        )
        // bigIcon grows in while smallIcon shrinks from full size to nothing, swapping the two
        // icons; resetViews undoes both.
        val animatorIcon = AnimationHelper.playTogether(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.bigIcon),
                "ScaleX",
                0,
                300,
                OvershootInterpolator(3.0f),
                *floatArrayOf(0.0f, 1.0f)
            ),
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.bigIcon),
                "ScaleY",
                0,
                300,
                OvershootInterpolator(3.0f),
                *floatArrayOf(0.0f, 1.0f)
            ),
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.smallIcon),
                "ScaleX",
                0,
                300,
                LinearInterpolator(),
                *floatArrayOf(1.0f, 0.0f)
            ),
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.smallIcon),
                "ScaleY",
                0,
                300,
                LinearInterpolator(),
                *floatArrayOf(1.0f, 0.0f)
            )
        )
        animatorIcon.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }


            override fun onAnimationStart(animator: Animator) {
                findViewById<View>(R.id.bigIcon).visibility = View.VISIBLE
            }

        })
        // Stops a previous run so two sets never drive the same views at once.
        animatorSet?.cancel()
        this.animatorSet = AnimatorSet()
        if (!visibleToUser) {
            animatorSet?.duration = 0
        }
        // after(ms) delays each group from the set's start: scale-in at 100, move at 500, icon
        // swap at 1000.
        animatorSet?.play(animatorScaleMe)?.after(100)
        animatorSet?.play(animatorTranslation)?.after(500)
        animatorSet?.play(animatorIcon)?.after(1000)
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }


            override fun onAnimationStart(animator: Animator) {
                animating = true
            }

        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // AnimatorSet also calls onAnimationEnd after a cancel, so the flag is cleared in
                // both cases.
                animating = false
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        animatorSet?.start()
    }

    override fun start() {
        // The first start after construction is skipped.
        if (pendingFirstShow) {
            pendingFirstShow = false
        } else if (!this.animating) {
            // Needed because visibility is switched to VISIBLE only in start callbacks, and the
            // small icon and translations keep their end values after a run.
            resetViews()
            // Replays the last built set with the translation targets captured at build time; does
            // nothing when stop has cleared it.
            this.animatorSet?.start()
        }
    }

    private fun resetViews() {
        findViewById<View>(R.id.userItemMe).visibility = View.INVISIBLE
        findViewById<View>(R.id.userItemMe).translationY = 0.0f
        findViewById<View>(R.id.userItemBg).translationY = 0.0f
        findViewById<View>(R.id.bigIcon).visibility = View.INVISIBLE
        findViewById<View>(R.id.smallIcon).scaleX = 1.0f
        findViewById<View>(R.id.smallIcon).scaleY = 1.0f
    }

    override fun stop() {
        // A finished set is kept so a later start can replay it; only a running one is cancelled
        // and dropped.
        if (animatorSet?.isRunning == true) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }
}
