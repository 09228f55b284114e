/*
 * Plays a staged entrance over an inflated layout of four views: the current user's avatar, then
 * itemHi, itemIcon and itemRead, each passed scale values from 0.3f, 0.4f or 0f up to 1.0f, with
 * itemHi and itemRead also rotating from -90f to 0f. setVisibleToUser builds one AnimatorSet
 * through playAnimation and starts it, first waiting for a layout pass if one is pending. start()
 * later hides the four views and replays that same set, and stop() cancels and drops it. The
 * animating flag, kept by two listeners on the set, stops start() from restarting a run in
 * progress.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.view.AvatarView
import com.weltelor.vip.BannerAdapter
import com.garvolia.common.android.animation.AnimationHelper

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * created from code or inflated from XML.
 */
class MessageReadAnimatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BannerAdapter.BannerView(context, attrs, defStyleAttr) {
    /**
     * Null until playAnimation first runs, and null again after stop() cancels a running set; each
     * playAnimation call replaces it.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * True from the set's start callback to its end callback; a cancel also reaches the end
     * callback, so a cancelled run clears it.
     */
    private var animating = false
    // The first start() after construction is ignored.
    private var skipStart = false
    override fun setVisibleToUser(visible: Boolean) {
        // While a layout is pending or the view has never been laid out, building and starting the
        // set is put off until the next layout completes.
        if (isLayoutRequested || !ViewCompat.isLaidOut(this)) {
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
                    // Removing itself first makes the listener fire once, so later layouts don't
                    // rebuild and restart the set.
                    v.removeOnLayoutChangeListener(this)
                    // visible is passed as animated, so false still builds and starts the set,
                    // only with zero duration.
                    playAnimation(visible)
                }
            })
        } else {
            playAnimation(visible)
        }
    }

    private fun playAnimation(animated: Boolean) {
        // Each of the four steps merges the AnimationHelper animators for one view; here
        // avatarViewMe gets ScaleX and ScaleY from 0.3f to 1.0f with 300L and an overshoot
        // interpolator, which goes past 1.0 before settling.
        val animatorScaleMe = AnimationHelper.merge(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.avatarViewMe),
                "ScaleX",
                0L,
                300L,
                OvershootInterpolator(),
                0.3f,
                1.0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.avatarViewMe),
                "ScaleY",
                0L,
                300L,
                OvershootInterpolator(),
                0.3f,
                1.0f
            )
        )
        animatorScaleMe.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                val view = findViewById<View>(R.id.avatarViewMe)
                // Each step's start callback makes its view visible, which undoes hideViews as
                // that step begins.
                view.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        })

        // itemHi adds Rotation from -90f to 0f on top of scaling from 0.4f to 1.0f.
        val animatorHi = AnimationHelper.merge(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemHi),
                "Rotation",
                0L,
                300L,
                OvershootInterpolator(2f),
                -90f,
                0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemHi),
                "ScaleX",
                0L,
                300L,
                OvershootInterpolator(),
                0.4f,
                1.0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemHi),
                "ScaleY",
                0L,
                300L,
                OvershootInterpolator(),
                0.4f,
                1.0f
            )
        )
        animatorHi.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                val view = findViewById<View>(R.id.itemHi)
                view.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        })

        // The icon is the only step without rotation, and its scale starts from 0f.
        val animatorIcon = AnimationHelper.merge(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemIcon),
                "ScaleX",
                0L,
                300L,
                OvershootInterpolator(),
                0f,
                1.0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemIcon),
                "ScaleY",
                0L,
                300L,
                OvershootInterpolator(),
                0f,
                1.0f
            )
        )
        animatorIcon.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                val view = findViewById<View>(R.id.itemIcon)
                view.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        })

        val animatorRead = AnimationHelper.merge(
            AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemRead),
                "Rotation",
                0L,
                300L,
                OvershootInterpolator(2f),
                -90f,
                0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemRead),
                "ScaleX",
                0L,
                300L,
                OvershootInterpolator(),
                0.4f,
                1.0f
            ), AnimationHelper.createAnimator(
                findViewById<View>(R.id.itemRead),
                "ScaleY",
                0L,
                300L,
                OvershootInterpolator(),
                0.4f,
                1.0f
            )
        )
        animatorRead.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                val view = findViewById<View>(R.id.itemRead)
                view.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

        })

        // The old set is cancelled before it is replaced, so two sets don't drive the same views;
        // its end callback also resets animating.
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        // AnimatorSet.setDuration applies to each child, so every step runs with zero length when
        // not animated.
        if (!animated) {
            animatorSet?.duration = 0L
        }
        animatorSet = animatorSet?.apply {
            // When animated, the steps start 100, 500, 900 and 1100 ms after the set starts, so
            // the Hi, icon and read steps follow at gaps of 400, 400 and 200 ms.
            play(animatorScaleMe).after(100L)
            play(animatorHi).after(500L)
            play(animatorIcon).after(900L)
            play(animatorRead).after(1100L)
        }
        animatorSet?.also {
            // Two separate listeners split the flag: this one sets animating on start, and the
            // next one clears it on end, which also follows a cancel.
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }
            })
        }
        animatorSet?.also {
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationCancel(animation: Animator) {
                }
            })
        }
        // The set is started here, after both listeners above are added.
        animatorSet?.start()

    }

    override fun start() {
        // skipStart is used up here, so the next start() goes on to replay the set.
        if (skipStart) {
            skipStart = false
            return
        }

        // A run in progress is left alone rather than restarted from hidden views.
        if (animating) {
            return
        }
        // Views are hidden first, so each one reappears only when its step's start callback fires;
        // if stop() has cleared the set, they stay hidden until playAnimation builds a new one.
        hideViews()
        animatorSet?.start()


    }

    private fun hideViews() {
        findViewById<View>(R.id.avatarViewMe).visibility = View.INVISIBLE
        findViewById<View>(R.id.itemHi).visibility = View.INVISIBLE
        findViewById<View>(R.id.itemIcon).visibility = View.INVISIBLE
        findViewById<View>(R.id.itemRead).visibility = View.INVISIBLE
    }

    override fun stop() {
        // Only a running set is cancelled and dropped; a finished set is kept so that start() can
        // replay it.
        if (animatorSet?.isRunning == true) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }

    /**
     * This block is declared after the fields, so skipStart = true here runs after the field's
     * false initializer; placed above the fields, that initializer would undo it.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.animator_messageread_view, this, true)
        // The current user's avatar URL goes through ImageUrls.withSizeQuarter when it is
        // non-null; a null URL is passed to bindAvatar as it is.
        findViewById<AvatarView>(R.id.avatarViewMe).bindAvatar(
            UserUtils.avatarUrl(
                UserRepository.getCurrentUser()
            )?.let { ImageUrls.withSizeQuarter(it) }
        )
        // Lets the children draw past their own bounds, for example when the overshoot scales a
        // view above 1.0.
        clipChildren = false
        skipStart = true
    }


}
