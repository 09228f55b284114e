/*
 * Plays a two-avatar chat intro inside a banner view: both avatars pop in, "hi" and "hello"
 * bubbles appear in turn, then the bubbles shrink while the avatars slide to their end positions
 * and the chat icon pops in. setVisibleToUser builds a fresh AnimatorSet once layout is known and
 * starts it, and start() and stop() replay or cancel that same set. The shared state is the
 * animatorSet reference, the animating flag that blocks overlapping runs, and the ready flag that
 * swallows the first start() call. Replays depend on resetViews restoring the translations that
 * the set was computed from.
 */
package com.weltelor.x.vip.animatorView

import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.vip.BannerAdapter
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.ElasticInterpolator
import kotlinx.android.synthetic.main.animator_vipchat_view.view.*
import widget.VDraweeView

class VipChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BannerAdapter.BannerView(context, attrs, defStyleAttr) {

    // Set after construction so that the first start() call is skipped
    private var ready = false

    init {
        LayoutInflater.from(context).inflate(R.layout.animator_vipchat_view, this, true)
        // Only the current user's avatar is bound here, once. setData changes only the other
        // avatar, so a change of current user is not reflected until a new view is built.
        avatarViewMe.bindAvatar(UserUtils.avatarUrl(UserRepository.currentUser)?.withSizeQuarter())
        ready = true
    }

    /**
     * Fills the other avatar slot. With no user it clears the avatar and shows a placeholder icon
     * on the post_group_icon child. Otherwise it binds the user's avatar URL after passing it
     * through withSizeQuarter.
     */
    fun setData(otherUser: User?) {
        if (otherUser == null) {
            avatarViewOther.bindAvatar(null)
            // Shows the opposite gender's placeholder: a male current user gets the female icon,
            // and anyone else gets the male icon.
            if (UserUtils.isMale(UserRepository.currentUser)) {
                avatarViewOther.findViewById<VDraweeView>(R.id.post_group_icon).setActualImageResource(R.drawable.icon_vip_chat_female)
            } else {
                avatarViewOther.findViewById<VDraweeView>(R.id.post_group_icon).setActualImageResource(R.drawable.icon_vip_chat_male)
            }
        } else
            avatarViewOther.bindAvatar(UserUtils.avatarUrl(otherUser)?.withSizeQuarter())
    }

    /**
     * True from the set's start until it is cancelled or ends. While true, start() and
     * setVisibleToUser return without doing anything, so runs never overlap.
     */
    private var animating = false

    /**
     * Replays the last built intro. If no set exists yet, or stop() has cleared it, the safe call
     * does nothing until setVisibleToUser builds a new one.
     */
    override fun start() {
        if (ready) {
            ready = false
            return
        }
        if (animating) {
            return
        }
        // The translation targets were computed once from the avatars' layout positions (left and
        // top). Zeroing the translations puts the avatars back there so a replay moves them by the
        // same amounts.
        resetViews()
        animatorSet?.start()
    }

    /**
     * The pivots and translation targets read widths, heights and positions. So the set is built
     * at once only when the view is laid out and no layout is pending; otherwise it waits for the
     * next layout pass.
     */
    override fun setVisibleToUser(animated: Boolean) {
        if (animating) return
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            playIntroAnimation(animated)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first, so each call builds and plays the intro
                    // at most once.
                    view.removeOnLayoutChangeListener(this)
                    playIntroAnimation(animated)
                }
            })
        }
    }

    /**
     * Cancels only a running set. The cancel listener clears animating, and dropping the reference
     * means a later start() plays nothing until setVisibleToUser builds again. A set that has
     * already ended is kept for replay.
     */
    override fun stop() {
        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet?.cancel()
            animatorSet = null
        }
    }


    /**
     * Builds four grouped animations, chains them into a new AnimatorSet stored in animatorSet,
     * and starts it. Views start invisible where needed and each group makes its views visible in
     * its own onAnimationStart.
     */
    private fun playIntroAnimation(animated: Boolean) {
        val animatorAvatar = AnimationHelper.playTogether(
                AnimationHelper.animate(avatarViewOther, "ScaleX", 0, 1000, ElasticInterpolator(),
                        0f, 1f),
                AnimationHelper.animate(avatarViewOther, "ScaleY", 0, 1000, ElasticInterpolator(),
                        0f, 1f),
                AnimationHelper.animate(avatarViewMe, "ScaleX", 0, 1000, ElasticInterpolator(),
                        0f, 1f),
                AnimationHelper.animate(avatarViewMe, "ScaleY", 0, 1000, ElasticInterpolator(),
                        0f, 1f)
        )
        animatorAvatar.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                // The avatars become visible only once their scale-up starts, so they never flash
                // at full size before it.
                avatarViewOther.visibility = View.VISIBLE
                avatarViewMe.visibility = View.VISIBLE
            }
        })

        // Pivot at the bottom-left corner, so the "hi" bubble grows out from that corner.
        hiImageView.pivotX = 0f
        hiImageView.pivotY = hiImageView.height.toFloat()

        val animatorHi = AnimationHelper.playTogether(
                AnimationHelper.animate(hiImageView, "ScaleX", 0, 400, FastOutSlowInInterpolator(),
                        0f, 1f),
                AnimationHelper.animate(hiImageView, "ScaleY", 0, 400, FastOutSlowInInterpolator(),
                        0f, 1f))

        animatorHi.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                hiImageView.visibility = View.VISIBLE
            }
        })

        // Pivot at the top-right corner, so the "hello" bubble grows from the corner opposite to
        // "hi".
        helloImageView.pivotX = helloImageView.width.toFloat()
        helloImageView.pivotY = 0f

        val animatorHello = AnimationHelper.playTogether(
                AnimationHelper.animate(helloImageView, "ScaleX", 0, 400, FastOutSlowInInterpolator(),
                        0f, 1f),
                AnimationHelper.animate(helloImageView, "ScaleY", 0, 400, FastOutSlowInInterpolator(),
                        0f, 1f))

        animatorHello.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                helloImageView.visibility = View.VISIBLE
            }
        })


        // The icon grows up from its bottom centre. Each avatar's translation target is the end
        // view's x or y minus the avatar's layout left or top. For example, an end view at x = 300
        // and an avatar with left = 100 animate translationX from 0 to 200. These values are fixed
        // when the set is built.
        vipChatIcon.pivotX = vipChatIcon.width.toFloat() / 2
        vipChatIcon.pivotY = vipChatIcon.height.toFloat()
        // Bubbles shrink away while both avatars move to their end positions and the icon pops in
        val animatorTrans = AnimationHelper.playTogether(
                AnimationHelper.animate(helloImageView, "ScaleX", 0, 300, FastOutSlowInInterpolator(),
                        1f, 0f),
                AnimationHelper.animate(helloImageView, "ScaleY", 0, 300, FastOutSlowInInterpolator(),
                        1f, 0f),
                AnimationHelper.animate(hiImageView, "ScaleX", 0, 300, FastOutSlowInInterpolator(),
                        1f, 0f),
                AnimationHelper.animate(hiImageView, "ScaleY", 0, 300, FastOutSlowInInterpolator(),
                        1f, 0f),
                AnimationHelper.animate(avatarViewOther, "translationX", 0, 300,
                        OvershootInterpolator(3f),
                        0f, avatarViewEndOther.x - avatarViewOther.left),
                AnimationHelper.animate(avatarViewOther, "TranslationY", 0, 300,
                        OvershootInterpolator(3f),
                        0f, avatarViewEndOther.y - avatarViewOther.top),
                AnimationHelper.animate(avatarViewMe, "translationX", 0, 300,
                        OvershootInterpolator(3f),
                        0f, avatarViewEndMe.x - avatarViewMe.left),
                AnimationHelper.animate(avatarViewMe, "TranslationY", 0, 300,
                        OvershootInterpolator(3f),
                        0f, avatarViewEndMe.y - avatarViewMe.top),
                AnimationHelper.animate(vipChatIcon, "ScaleX", 0, 300, OvershootInterpolator(3f),
                        0f, 1f),
                AnimationHelper.animate(vipChatIcon, "ScaleY", 0, 300, OvershootInterpolator(3f),
                        0f, 1f)
        )

        animatorTrans.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // The bubbles are already scaled to 0 by now; hiding them keeps them hidden for
                // the next replay.
                hiImageView.visibility = View.INVISIBLE
                helloImageView.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                vipChatIcon.visibility = View.VISIBLE
            }
        })
        // Each call replaces the previous set reference, so start() and stop() act only on the
        // newest set.
        animatorSet = AnimatorSet()
        // Without animation, jump straight to the final state
        if (!animated) animatorSet?.duration = 0

        // Order: the avatars first, then "hi" after the avatar group. "hello" waits a fixed delay
        // measured from the set's start, not from "hi". The bubble shrink and avatar move run
        // after "hello".
        animatorSet?.let {
            it.play(animatorAvatar)
            it.play(animatorHi).after(animatorAvatar)
            // AnimatorSet.Builder.after(long) starts "hello" 1600 ms after the set starts. With a
            // zero set duration, that wait is also affected.
            it.play(animatorHello).after(1600)
            it.play(animatorTrans).after(animatorHello)
        }

        // Three separate listeners track the run. This one sets animating on start, the next
        // clears it on cancel, and the last clears it on a normal end.
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
                animating = true
            }

        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                animating = false
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        animatorSet?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                animating = false
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        // The flag becomes true in onAnimationStart, so a second call after this point is blocked
        // by the animating checks.
        animatorSet?.start()
    }

    private var animatorSet: AnimatorSet? = null
    /**
     * Restores the state a replay starts from. The bubbles and icon are hidden until their groups
     * start, and the avatars stay visible because their scale animation begins at 0 anyway.
     */
    private fun resetViews() {
        avatarViewOther.translationX = 0f
        avatarViewOther.translationY = 0f
        avatarViewMe.translationX = 0f
        avatarViewMe.translationY = 0f
        hiImageView.visibility = View.INVISIBLE
        helloImageView.visibility = View.INVISIBLE
        vipChatIcon.visibility = View.INVISIBLE
    }
}
