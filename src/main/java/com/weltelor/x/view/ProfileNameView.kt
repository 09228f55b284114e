/*
 * Inflates a layout holding a user-name text view and moves that text as a parent scrolls.
 * configure must be called first with a nonzero height: it records the anchor's top and height,
 * places the text below the anchor with margins, measures it and computes the full translation dx,
 * dy toward the target left, vertically centred within the anchor height. onParentScroll then
 * turns the parent's vertical coordinate into a progress from 0 to 1 and translates the text by
 * that fraction. It hides the text once the coordinate passes the anchor bottom.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.ui.viewutil.DisplayUtil
import com.weltelor.app.R
import kotlinx.android.synthetic.main.cus_profile.view.*

class ProfileNameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val startMargin = DisplayUtil.dpToPx(16f)
    private var topMargin = DisplayUtil.dpToPx(80f)
    private var centerOffset: Int = 0
    private var anchorTop = 0
    private var anchorHeight = 0
    private var hideThreshold = 0
    // Full translation at progress 1; configure overwrites both values.
    var dx = 0
    var dy = 0
    private var targetLeft = DisplayUtil.dpToPx(70f)

    init {
        LayoutInflater.from(context).inflate(R.layout.cus_profile, this, true)
    }

    // Only parent[1] is read, as a vertical coordinate; index 0 is ignored.
    fun onParentScroll(parent: IntArray) {
        if (parent[1] > hideThreshold) {
            cusUserNameTv.visibility = GONE
        } else {
            cusUserNameTv.visibility = VISIBLE
        }
        // Progress goes from 1 at the anchor top down to 0 one anchor height below it
        var offset = 1f - (parent[1].toFloat() - anchorTop) / anchorHeight
        // E.g. anchorTop 100, anchorHeight 200 and parent[1] 150 give 1 - 50/200 = 0.75;
        // coordinates above 300 clamp to 0 and below 100 clamp to 1.
        if (offset < 0) {
            offset = 0f
        } else if (offset > 1) {
            offset = 1f
        }
        applyScrollProgress(offset)
    }

    private fun applyScrollProgress(progress: Float) {
        // Progress 0 leaves the text at its margin position; progress 1 applies the whole dx and
        // dy.
        cusUserNameTv.translationX = dx * progress
        cusUserNameTv.translationY = progress * dy
    }

    fun setUserName(userName: String) {
        cusUserNameTv.text = userName
    }

    fun configure(top: Int, height: Int, left: Int) {
        anchorTop = top
        anchorHeight = height
        hideThreshold = top + height
        // Replaces the initial 80dp, so the text starts 24dp below the bottom of the anchor
        // height.
        topMargin = DisplayUtil.dpToPx(24f) + height
        this.targetLeft = left

        (cusUserNameTv.layoutParams as RelativeLayout.LayoutParams).apply {
            leftMargin = startMargin
            topMargin = this@ProfileNameView.topMargin
        }.let {
            cusUserNameTv.layoutParams = it
        }
        // UNSPECIFIED specs give the text's natural height before any layout pass.
        cusUserNameTv.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        // E.g. height 120 and a text height of 40 give a centerOffset of 40.
        centerOffset = (height - cusUserNameTv.measuredHeight) / 2

        // Full translation from the initial position to the target position
        dx = targetLeft - startMargin
        // Assuming 24dp converts to 72px, with height 120 topMargin becomes 192, so dy = 40 - 192
        // = -152 and the text moves up.
        dy = centerOffset - topMargin
    }

}
