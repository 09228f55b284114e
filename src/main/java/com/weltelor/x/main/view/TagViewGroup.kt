/*
 * A tab bar that inflates its tab views and forwards each click to an OnTagSelectedListener as a
 * select or deselect event. After every click it marks only the clicked child of the inflated root
 * as selected. A config flag picks which label texts two tabs show. updateBadge maps each MainTab
 * either to a plain dot or to a numeric rounded badge, drawn as a right-side compound drawable on
 * a TextView.
 */
package com.weltelor.x.main.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.main.MainFragmentFactory
import com.weltelor.app.utils.dpToPx
import com.garvolia.common.android.graphics.drawable.TextDrawable
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.synthetic.main.main_tag_view.view.*
import widget.TypefaceUtils
import app.ui.viewutil.DisplayUtil

class TagViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnLongClickListener {

    /**
     * Direct children of this container are the tabs whose selected state updateSelection sets.
     */
    private lateinit var tagContainer: ViewGroup

    init {
        LayoutInflater.from(context).inflate(R.layout.main_tag_view, this, true)
        recommendRoot.setOnClickListener(this)
        recommendRoot.setOnLongClickListener(this)
        meRoot.setOnClickListener(this)
        meRoot.setOnLongClickListener(this)
        likeRoot.setOnClickListener(this)
        conversationRoot.setOnClickListener(this)
        groupRoot.setOnClickListener(this)

        // Relies on the inflate above having attached the layout as this frame's child 0.
        tagContainer = getChildAt(0) as ViewGroup
        if (ConfigRepository.getInstance().isNotificationOpen2) {
            like_text.text = "消息"
            message.text = "聊天"
        } else {
            like_text.text = "喜欢"
            message.text = "消息"
        }
    }

    interface OnTagSelectedListener {
        fun onTagSelected(viewId: Int)
        fun onTagLongPressed(viewId: Int)
        fun onTagDeselected(viewId: Int)
    }

    /**
     * The listener receives view ids. When it is null, clicks still update the selection.
     */
    var onSelected: OnTagSelectedListener? = null

    override fun onClick(v: View?) {
        if (v == null) return
        // Clicking the selected tab reports a deselect, yet updateSelection below leaves that tab
        // selected.
        if (v.isSelected) {
            onSelected?.onTagDeselected(v.id)
        } else {
            onSelected?.onTagSelected(v.id)
        }
        updateSelection(v.id)
    }

    override fun onLongClick(v: View?): Boolean {
        // Returning true consumes the long press, so no click follows it.
        return true
    }

    fun updateSelection(selectedId: Int) {
        // Matches direct children only. An id matching no child clears every tab, and an empty
        // container makes the range 0..-1, which does nothing.
        for (i in 0..(tagContainer.childCount - 1)) {
            tagContainer.getChildAt(i).let {
                it.isSelected = it.id == selectedId
            }
        }
    }

    private fun setDotVisible(v: View, count: Long) {
        // Zero or negative counts hide the dot without keeping its space.
        v.visibility = if (count > 0) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun setBadgeCount(v: TextView, count: Long) {
        if (count > 0) {
            // A bold white count, formatted by TextHelper, on a rounded square in the main color.
            val d = TextDrawable(
                TextHelper.formatCount(count),
                18.dpToPx(),
                DisplayUtil.spToPx(10),
                TypefaceUtils.getTypeface(Typeface.BOLD),
                Color.WHITE,
                TextDrawable.SHAPE_ROUNDED_SQUARE,
                resources.getColor(R.color.main)
            )
            // two-digit counts get a wider badge
            if (count >= 10)
                // For example, count 9 gets an 18×18dp badge, while 10 or 120 get 24×18dp.
                d.setBounds(0, 0, 24.dpToPx(), 18.dpToPx())
            else
                d.setBounds(0, 0, 18.dpToPx(), 18.dpToPx())
            // setCompoundDrawables uses the drawable's own bounds, which is why setBounds comes
            // first.
            v.setCompoundDrawables(null, null, d, null)
        } else {
            // Zero or negative clears every compound drawable on the view, on all sides.
            v.setCompoundDrawables(null, null, null, null)
        }
    }

    fun updateBadge(type: MainFragmentFactory.MainTab, count: Long) {
        when (type) {
            MainFragmentFactory.MainTab.RECOMMEND -> setBadgeCount(
                recommendDot,
                count
            )
            MainFragmentFactory.MainTab.LIKE -> {
                // Forced visible first, so with count 0 the view stays shown with no badge.
                likedDotCount.visibility = View.VISIBLE
                setBadgeCount(likedDotCount, count)
            }
            // The ME tab only ever gets a dot, never a number.
            MainFragmentFactory.MainTab.ME -> setDotVisible(meDot, count)
            MainFragmentFactory.MainTab.CONVERSATION -> setBadgeCount(
                messageDot,
                count
            )

            // -1: show dot, -2: hide dot, -3: hide dot and clear count
            MainFragmentFactory.MainTab.GROUP -> when (count) {
                -1L -> groupDot.visibility = View.VISIBLE
                -2L -> groupDot.visibility = View.GONE
                -3L -> {
                    // Passing 0 removes the group count badge.
                    groupDot.visibility = View.GONE
                    setBadgeCount(groupDotCount, 0)
                }
                else -> {
                    // Any other value, including 0, hides the dot and shows a badge for positive
                    // counts. For example, 5 shows "5", while 0 or -4 removes the badge.
                    groupDot.visibility = View.GONE
                    setBadgeCount(groupDotCount, count)
                }
            }
        }
    }
}
