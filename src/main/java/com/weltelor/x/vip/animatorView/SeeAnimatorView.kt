/*
 * Shows a promo banner in which the current user's avatar sits in a circle that pops open,
 * followed by four gender-matched placeholder avatars and a background line. Setup loads the
 * images once at construction from UserRepository's current user. The animation is driven by
 * setVisibleToUser from the banner host, not by start. Each call builds a fresh AnimatorSet after
 * cancelling the previous one. Every piece's start listener flips that piece to VISIBLE, so views
 * are revealed only as their animation begins. When not visible, the set runs with zero duration,
 * so everything reaches its end state at once.
 */
package com.weltelor.x.vip.animatorView

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.db.user.profile.isFemale
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.vip.BannerAdapter
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import widget.VDraweeView

class SeeAnimatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BannerAdapter.BannerView(context, attrs, defStyleAttr) {

    /**
     * The set built by the latest animateAvatars call, cancelled before each rebuild and cleared
     * by stop.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.animator_see_view, this, true)

        setupAvatars()
    }

    private fun setupAvatars() {
        // In a layout editor preview, the user repository and image loader are not touched, and
        // only the inflated layout is drawn.
        if (isInEditMode) {
            return
        }

        val selfUser = UserRepository.currentUser
        // Picks the female or male set of four placeholder drawables based on the current user.
        if (selfUser.isFemale()) {
            findViewById<ImageView>(R.id.avatar1).setImageResource(R.drawable.see_animator_avatar_female1)
            findViewById<ImageView>(R.id.avatar2).setImageResource(R.drawable.see_animator_avatar_female2)
            findViewById<ImageView>(R.id.avatar3).setImageResource(R.drawable.see_animator_avatar_female3)
            findViewById<ImageView>(R.id.avatar4).setImageResource(R.drawable.see_animator_avatar_female4)
        } else {
           findViewById<ImageView>(R.id.avatar1).setImageResource(R.drawable.see_animator_avatar_male1)
            findViewById<ImageView>(R.id.avatar2).setImageResource(R.drawable.see_animator_avatar_male2)
            findViewById<ImageView>(R.id.avatar3).setImageResource(R.drawable.see_animator_avatar_male3)
            findViewById<ImageView>(R.id.avatar4).setImageResource(R.drawable.see_animator_avatar_male4)
        }
        // Loads the user's own picture into the center view. If avatarUrl() returns null,
        // withSizeQuarter is skipped and null is passed to the loader.
        XApp.imageLoader.load(findViewById<VDraweeView>(R.id.imageMe), selfUser.avatarUrl()?.withSizeQuarter())
    }

    override fun setVisibleToUser(visible: Boolean) {
        // Animating needs the views measured. Before the first layout, or while a layout is
        // pending, the call is deferred to a one-shot layout listener, which removes itself and
        // then runs with the same visible value.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            animateAvatars(visible)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    animateAvatars(visible)
                }
            })
        }
    }

    /**
     * Builds scale-from-zero animators for the center layout, the four avatars and the line
     * background. Each animator reveals its view in a start listener. All of them then go into one
     * set whose order is: layout, then avatar1 after it; avatar2, avatar3 and avatar4 at fixed
     * 400, 600 and 800 ms offsets from the set's start; the line last. When adapting is false, the
     * set's duration is forced to 0.
     */
    private fun animateAvatars(adapting: Boolean) {
        val animHost = findViewById<FrameLayout>(R.id.avatarLayout)
        val showLayoutAnim = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.avatarLayout), "ScaleX", 0, 300, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.avatarLayout), "ScaleY", 0, 300, OvershootInterpolator(), 0f, 1f)
        )
        showLayoutAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                animHost.visibility = View.VISIBLE
            }

        })

        val avatar1 = findViewById<ImageView>(R.id.avatar1)
        val animAvatar1 = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.avatar1), "ScaleX", 0, 300, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.avatar1), "ScaleY", 0, 300, OvershootInterpolator(), 0f, 1f)
        )
        animAvatar1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                avatar1.visibility = View.VISIBLE
            }

        })

        val avatar2 = findViewById<ImageView>(R.id.avatar2)
        val animAvatar2 = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.avatar2), "ScaleX", 0, 300, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.avatar2), "ScaleY", 0, 300, OvershootInterpolator(), 0f, 1f)
        )
        animAvatar2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                avatar2.visibility = View.VISIBLE
            }

        })

        val avatar3 = findViewById<ImageView>(R.id.avatar3)
        val animAvatar3 = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.avatar3), "ScaleX", 0, 300, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.avatar3), "ScaleY", 0, 300, OvershootInterpolator(), 0f, 1f)
        )
        animAvatar3.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                avatar3.visibility = View.VISIBLE
            }

        })

        val avatar4 = findViewById<ImageView>(R.id.avatar4)
        val animAvatar4 = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.avatar4), "ScaleX", 0, 300, OvershootInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.avatar4), "ScaleY", 0, 300, OvershootInterpolator(), 0f, 1f)
        )
        animAvatar4.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                avatar4.visibility = View.VISIBLE
            }

        })

        val lineBg = findViewById<ImageView>(R.id.seeLineBg)
        // The line background uses PolynomialInterpolator instead of the overshoot used for the
        // avatars.
        val animatorLineBg = AnimationHelper.playTogether(
                AnimationHelper.createAnimator(findViewById(R.id.seeLineBg), "ScaleX", 0, 400, PolynomialInterpolator(), 0f, 1f),
                AnimationHelper.createAnimator(findViewById(R.id.seeLineBg), "ScaleY", 0, 400, PolynomialInterpolator(), 0f, 1f)
        )
        animatorLineBg.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                lineBg.visibility = View.VISIBLE
            }

        })

        // Stops the previous run so two sets never drive the same views' scale at once.
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        if (!adapting) {
            // AnimatorSet.setDuration applies to all child animations. The start listeners still
            // fire, so hidden views become visible and snap to full scale without a visible
            // transition.
            animatorSet?.duration = 0
        }
        animatorSet = animatorSet?.apply {
            // avatar1 is chained to the end of the layout's scale-in, while the next three use
            // time offsets and do not wait on it.
            play(animAvatar1).after(showLayoutAnim)
            play(animAvatar2).after(400)
            play(animAvatar3).after(600)
            play(animAvatar4).after(800)
            // The line starts only once avatar4 has finished, so it comes last in the sequence.
            play(animatorLineBg).after(animAvatar4)
            start()
        }
    }

    /**
     * Intentionally empty: the sequence starts from setVisibleToUser, not from this callback.
     */
    override fun start() {
    }

    override fun stop() {
        // Only a running set is cancelled and dropped. A finished set stays referenced until the
        // next animateAvatars call cancels and replaces it.
        if (animatorSet?.isRunning == true) {
            animatorSet?.cancel()

            animatorSet = null
        }
    }

}
