/*
 * A flower icon in this view flies up out of the button while a cost label slides in from below
 * showing the negated flower cost from WalletRepository. After a delay, the flower scales back up
 * from nothing at its resting spot. Both phases run in one AnimatorSet kept in a field. Each new
 * start cancels the previous set, and so does detaching from the window, so only one run ever
 * drives the shared views.
 */
package com.weltelor.x.main.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.PolynomialInterpolator
import kotlinx.android.synthetic.main.send_flower_animator_button.view.*

class SendFlowerAnimatorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.send_flower_animator_button, this, true)
    }

    // Null until the first startFlowerAnimation call, then replaced on each call.
    var flowerAnimatorSet: AnimatorSet? = null

    fun startFlowerAnimation() {
        // Cancel first so two overlapping runs never fight over the same views' translation and
        // scale.
        flowerAnimatorSet?.cancel()
        flowerPerCostText.text =
                "-${WalletRepository.getChargingStandard()?.flowerPerCost}"

        // The button's own height is the travel distance: the flower moves from 0 to -height, and
        // the cost layout from +height to 0. For example, a 120px button lifts the flower 120px
        // while the label rises 120px into place.
        val height = height.toFloat()

        // 小红花和 “-$” 飞起
        val flowerFlyAnimator = AnimationHelper.combine(
            AnimationHelper.ofFloat(
                xiaoHongHua, "TranslationY",
                0, 200, PolynomialInterpolator(),
                0f, -height
            ),
            AnimationHelper.ofFloat(
                flowerPreCostLayout, "TranslationY",
                0, 200, PolynomialInterpolator(),
                height, 0f
            )
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Placing the label at +height before showing it keeps it from appearing at
                    // its resting position before the first frame.
                    flowerPreCostLayout.translationY = height
                    flowerPreCostLayout.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }
            })
        }

        // 小红花回来
        xiaoHongHua.pivotX = xiaoHongHua.width.toFloat() / 2
        // A bottom-centre pivot makes the regrow scale expand upward from the flower's base.
        xiaoHongHua.pivotY = xiaoHongHua.height.toFloat()
        val flowerRegrowAnimator = AnimationHelper.combine(
            AnimationHelper.ofFloat(
                xiaoHongHua, "ScaleX",
                0, 300, OvershootInterpolator(2.0f),
                0f, 1f
            ),
            AnimationHelper.ofFloat(
                xiaoHongHua, "ScaleY",
                0, 300, OvershootInterpolator(2.0f),
                0f, 1f
            )
        ).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // The fly phase left the flower at -height and the label showing. Both are
                    // reset here, and the jump back to 0 is hidden because the scale starts at 0.
                    flowerPreCostLayout.visibility = View.INVISIBLE
                    xiaoHongHua.translationY = 0f
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }
            })
        }

        flowerAnimatorSet = AnimatorSet()
        flowerAnimatorSet?.apply {
            play(flowerFlyAnimator)
            // The regrow starts 500 ms after the set begins, leaving the fly phase's end state on
            // screen until then.
            play(flowerRegrowAnimator).after(500)
            start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animators from keeping references to and updating a view that is no longer
        // attached.
        flowerAnimatorSet?.cancel()
    }
}
