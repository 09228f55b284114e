/*
 * Shows an avatar with an optional text label that grows and fades into view after a delay given
 * by the caller, then keeps moving through an animator from createBobbingAnimator. The view starts
 * fully transparent at zero scale, so it stays hidden until showWithDelay animates it. swapContent
 * changes the content in place by shrinking and fading only the inner root, rebinding, and growing
 * it back. bindContent is the one place that fills in the avatar and label for both paths. When
 * the view is detached, onDetachedFromWindow drops any pending bobbing start and cancels the
 * running animator.
 */
package com.weltelor.x.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.x.main.recommends.maskedparty.createBobbingAnimator

class MaskedPartyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // The one bobbing animator; a later showWithDelay replaces it.
    private var bobbing: ValueAnimator? = null
    /**
     * Cancelling the previous animator first means each run creates a fresh animator and never
     * leaves an earlier infinite one still going.
     */
    private val startBobbing = Runnable {
        bobbing?.cancel()
        bobbing = createBobbingAnimator(this, 3000, 15f, ValueAnimator.INFINITE).apply { start() }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.masked_part_view, this, true)
        // These zeroed values are the starting point that the animations in showWithDelay move to
        // 1.
        alpha = 0F
        scaleX = 0F
        scaleY = 0F
    }

    fun showWithDelay(avatarUrl: String? = null, tagText: String? = null, delay: Long) {

        val rootView = findViewById<RelativeLayout>(R.id.masked_part_view_root)

        // The root's tag holds the avatar URL currently bound; swapContent overwrites it the
        // same way.
        rootView.tag = avatarUrl
        bindContent(avatarUrl, tagText)
        // No duration is set, so the grow-in uses the animator's default, and all three properties
        // wait the same delay.
        this@MaskedPartyView.animate().scaleX(1F).setStartDelay(delay).start()
        this@MaskedPartyView.animate().scaleY(1F).setStartDelay(delay).start()
        this@MaskedPartyView.animate().alpha(1F).setStartDelay(delay).start()
        // The bobbing starts with the same delay as the grow-in and repeats until the view is
        // detached, moving the whole view while the root's own scale and fade run inside it.
        removeCallbacks(startBobbing)
        // Removing the pending runnable first means repeated calls queue only one bobbing start.
        postDelayed(startBobbing, delay)

    }

    // Shrinks the root, swaps in the new content, then grows it back.
    fun swapContent(avatarUrl: String? = null, tagText: String? = null) {
        val rootView = findViewById<RelativeLayout>(R.id.masked_part_view_root)
        rootView.tag = avatarUrl
        findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().scaleX(0F)
            .setDuration(350).start()
        findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().scaleY(0F)
            .setDuration(350).start()
        findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().alpha(0F)
            .setDuration(350).start()
        // The shrink takes 350 ms, so the rebind at 500 ms happens while the root is fully hidden;
        // the new image and label are never seen half-swapped.
        postDelayed({
            bindContent(avatarUrl, tagText)
            findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().scaleX(1F)
                .setDuration(350).start()
            findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().scaleY(1F)
                .setDuration(350).start()
            findViewById<RelativeLayout>(R.id.masked_part_view_root).animate().alpha(1F)
                .setDuration(350).start()
        }, 500)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(startBobbing)
        bobbing?.cancel()
    }

    private fun bindContent(
        avatarUrl: String? = null, tagText: String? = null
    ) {
        val avatar = findViewById<SimpleDraweeView>(R.id.masked_part_view_avatar)
        avatar.setImageUrl(avatarUrl)
        val tag = findViewById<TextView>(R.id.masked_part_view_tag)
        // A null or empty label both collapse the tag view with GONE, so it takes no space in the
        // layout.
        if (tagText == null || tagText.isEmpty()) {
            tag.visibility = View.GONE
        } else {
            tag.text = tagText
            tag.visibility = View.VISIBLE
        }
    }
}
