/*
 * Plays a staged entrance animation for a recommendation card layout: a big card pops up, two
 * pairs of side cards fan out, then a star pops while the background slides up. setVisibleToUser
 * waits until the view has been laid out, because sizes feed the pivots and the background's start
 * offset, then builds and starts the AnimatorSet. When it is called with false, the set runs with
 * zero duration and the views jump to their end state. start() hides the pieces and replays the
 * last built set, and stop() cancels a running set and drops it. The animating flag, kept by the
 * set's listeners, makes setVisibleToUser and start ignore calls while a run is in progress.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.weltelor.app.R
import com.weltelor.vip.BannerAdapter
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.ElasticInterpolator

/**
 * 推荐卡片入场动画View
 */
class RecommendAnimatorView
/**
 * Generates the one-, two- and three-argument constructors, so both code and XML inflation with
 * (Context, AttributeSet) can create the view.
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BannerAdapter.BannerView(context, attrs, defStyleAttr) {

    // The most recently built set; start() replays it, and it is null before the first build and
    // after stop() cancels a running set.
    private var animatorSet: AnimatorSet? = null
    // True from the set's start callback until its end or cancel callback; it guards against
    // rebuilding or restarting mid-run.
    private var animating = false
    // Created lazily on the first findCachedView call.
    private var viewCache: HashMap<Int, View>? = null
    // Set once in init, so the first start() call after construction does nothing.
    private var skipNextStart = false

    init {
        // Attaches the layout to this view; every id looked up later must exist there as an
        // ImageView, since callers cast the lookup result with as.
        LayoutInflater.from(context).inflate(R.layout.animator_recommend_view, this, true)
        skipNextStart = true
    }

    // visible decides whether the set animates or jumps straight to its end values; a call made
    // during a run is dropped, not queued.
    override fun setVisibleToUser(visible: Boolean) {
        if (animating) {
            return
        }
        // The pivots and the background's offset are read from view sizes, which are only valid
        // after layout, so the build waits for a layout pass when one is pending.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            startEntranceAnimation(visible)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so the listener runs for one layout pass only and later
                    // relayouts don't rebuild the animation.
                    v.removeOnLayoutChangeListener(this)
                    startEntranceAnimation(visible)
                }
            })
        }
    }

    // Nothing here builds a set: if setVisibleToUser has not built one yet, or stop() dropped it,
    // resetViews still hides the pieces and nothing plays.
    override fun start() {
        if (skipNextStart) {
            skipNextStart = false
            return
        }
        if (animating) {
            return
        }
        // Pieces must be hidden and unrotated before replay, because each child animator only
        // makes its views visible when its own step begins.
        resetViews()
        animatorSet?.start()
    }

    // Only a running set is cancelled and dropped; a finished set is kept so start() can replay
    // it, and cancelling fires the cancel listener that clears animating.
    override fun stop() {
        if (animatorSet?.isRunning == true) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }

    // Pivots are set to edges or centres from current sizes before the animators are made. The big
    // card and the star scale from their bottom centre, the left cards rotate about their
    // bottom-left corner and the right cards about their bottom-right corner.
    private fun startEntranceAnimation(animate: Boolean) {
        (findCachedView(R.id.recommendCardBig) as ImageView).pivotX =
            (findCachedView(R.id.recommendCardBig) as ImageView).width.toFloat() / 2
        (findCachedView(R.id.recommendCardBig) as ImageView).pivotY =
            (findCachedView(R.id.recommendCardBig) as ImageView).height.toFloat()

        // The big card grows on both axes from 0 to 1 together, with an overshoot past full size
        // before settling.
        val animatorCardBig = AnimationHelper.playTogether(
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardBig) as ImageView,
                "ScaleX",
                0,
                300,
                OvershootInterpolator(),
                *floatArrayOf(0f, 1f)
            ),
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardBig) as ImageView,
                "ScaleY",
                0,
                300,
                OvershootInterpolator(),
                *floatArrayOf(0f, 1f)
            )
        )
        // Showing the view only when this step starts keeps it hidden while earlier steps of the
        // set run.
        animatorCardBig.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedView(R.id.recommendCardBig) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        (findCachedView(R.id.recommendCardMedium1) as ImageView).pivotX = 0f
        (findCachedView(R.id.recommendCardMedium1) as ImageView).pivotY =
            (findCachedView(R.id.recommendCardMedium1) as ImageView).height.toFloat()
        (findCachedView(R.id.recommendCardMedium2) as ImageView).pivotX =
            (findCachedView(R.id.recommendCardMedium2) as ImageView).width.toFloat()
        (findCachedView(R.id.recommendCardMedium2) as ImageView).pivotY =
            (findCachedView(R.id.recommendCardMedium2) as ImageView).height.toFloat()

        // The medium cards turn in opposite directions, to -30 and +30 degrees, about their outer
        // bottom corners, so they fan out from the big card.
        val animatorCardMedium = AnimationHelper.playTogether(
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardMedium1) as ImageView,
                "Rotation",
                0,
                200,
                FastOutSlowInInterpolator(),
                *floatArrayOf(0f, -30f)
            ),
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardMedium2) as ImageView,
                "Rotation",
                0,
                200,
                FastOutSlowInInterpolator(),
                *floatArrayOf(0f, 30f)
            )
        )
        animatorCardMedium.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedView(R.id.recommendCardMedium1) as ImageView).visibility = View.VISIBLE
                (findCachedView(R.id.recommendCardMedium2) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        (findCachedView(R.id.recommendCardSmall1) as ImageView).pivotX = 0f
        (findCachedView(R.id.recommendCardSmall1) as ImageView).pivotY =
            (findCachedView(R.id.recommendCardSmall1) as ImageView).height.toFloat()
        (findCachedView(R.id.recommendCardSmall2) as ImageView).pivotX =
            (findCachedView(R.id.recommendCardSmall2) as ImageView).width.toFloat()
        (findCachedView(R.id.recommendCardSmall2) as ImageView).pivotY =
            (findCachedView(R.id.recommendCardSmall2) as ImageView).height.toFloat()

        // The same fan as the medium cards with a wider angle, to -55 and +55 degrees, about the
        // same corners.
        val animatorCardSmall = AnimationHelper.playTogether(
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardSmall1) as ImageView,
                "Rotation",
                0,
                200,
                FastOutSlowInInterpolator(),
                *floatArrayOf(0f, -55f)
            ),
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendCardSmall2) as ImageView,
                "Rotation",
                0,
                200,
                FastOutSlowInInterpolator(),
                *floatArrayOf(0f, 55f)
            )
        )
        animatorCardSmall.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedView(R.id.recommendCardSmall1) as ImageView).visibility = View.VISIBLE
                (findCachedView(R.id.recommendCardSmall2) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        (findCachedView(R.id.recommendStar) as ImageView).pivotX =
            ((findCachedView(R.id.recommendStar) as ImageView).width / 2).toFloat()
        (findCachedView(R.id.recommendStar) as ImageView).pivotY =
            (findCachedView(R.id.recommendStar) as ImageView).height.toFloat()

        // The star scales from 0 to 1 with an elastic interpolator, so it bounces around full size
        // before resting.
        val animatorStar = AnimationHelper.playTogether(
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendStar) as ImageView,
                "ScaleX",
                0,
                1_000,
                ElasticInterpolator(),
                *floatArrayOf(0f, 1f)
            ),
            AnimationHelper.ofFloat(
                findCachedView(R.id.recommendStar) as ImageView,
                "ScaleY",
                0,
                1_000,
                ElasticInterpolator(),
                *floatArrayOf(0f, 1f)
            )
        )
        animatorStar.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedView(R.id.recommendStar) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        // Starts one full own-height below its resting place and slides up to 0. For example, a
        // background 120 px tall moves from translationY 120 to 0.
        val animatorBg = AnimationHelper.ofFloat(
            findCachedView(R.id.recommendBg) as ImageView,
            "TranslationY",
            0,
            300,
            FastOutSlowInInterpolator(),
            *floatArrayOf(
                (findCachedView(R.id.recommendBg) as ImageView).height.toFloat(),
                0f
            )
        )
        animatorBg.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                (findCachedView(R.id.recommendBg) as ImageView).visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        // Cancels any earlier set so two sets never drive the same views at once; that cancel
        // clears animating through the old set's listener.
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        if (!animate) {
            // AnimatorSet.setDuration applies to every child, so with false every step finishes
            // instantly and the views land in their final scale, rotation and position.
            animatorSet?.setDuration(0L)
        }
        // Each play(A).after(B) starts A when B ends, giving the chain big card, medium pair,
        // small pair.
        animatorSet?.play(animatorCardMedium)?.after(animatorCardBig)
        animatorSet?.play(animatorCardSmall)?.after(animatorCardMedium)
        // Star and background start together once the small cards finish and form the last step.
        animatorSet?.play(animatorStar)?.with(animatorBg)?.after(animatorCardSmall)

        // Start, cancel and end are handled by three separate listeners; together they keep
        // animating true only while the set is running.
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }
        })

        // Starts the chain. start() later replays this same set object.
        animatorSet?.start()
    }

    // Undoes what the set changes so a replay starts from scratch: rotations and the background
    // offset go back to 0 and every piece is hidden. Scales are not touched here because each
    // scale animator starts from 0 anyway.
    private fun resetViews() {
        (findCachedView(R.id.recommendCardBig) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendCardMedium1) as ImageView).rotation = 0f
        (findCachedView(R.id.recommendCardMedium2) as ImageView).rotation = 0f
        (findCachedView(R.id.recommendCardSmall1) as ImageView).rotation = 0f
        (findCachedView(R.id.recommendCardSmall2) as ImageView).rotation = 0f
        (findCachedView(R.id.recommendCardMedium1) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendCardMedium2) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendCardSmall1) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendCardSmall2) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendStar) as ImageView).visibility = View.INVISIBLE
        (findCachedView(R.id.recommendBg) as ImageView).translationY = 0f
        (findCachedView(R.id.recommendBg) as ImageView).visibility = View.INVISIBLE
    }

    // Looks the id up once and reuses the reference afterwards. A stale entry is only dropped
    // through clearViewCache.
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id that findViewById does not find is stored as null. The null check then looks it up
        // again on every call, and the caller's as ImageView cast fails.
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    // Drops the cached views; the next findCachedView call looks them up again.
    fun clearViewCache() {
        viewCache?.clear()
    }
}
