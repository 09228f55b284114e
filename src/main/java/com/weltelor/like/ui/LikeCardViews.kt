package com.weltelor.like.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import java.util.Date

/**
 * The card both like lists show (like_card_item): avatar, name, age and city, and the last active
 * time. A locked card hides who it is: blurred avatar, no name, the lock shown.
 */
internal object LikeCardViews {

    private const val MINUTE = 60_000L

    fun bind(itemView: View, user: User?, locked: Boolean, activeTime: Date?) {
        itemView.tag = user
        val avatar = itemView.findViewById<SimpleDraweeView>(R.id.likeCardAvatar)
        val url = UserUtils.getAvatarUrl(user)
        if (locked) {
            XApp.imageLoader.loadBlurred(avatar, url, 3, 25)
        } else {
            XApp.imageLoader.load(avatar, url)
        }
        itemView.findViewById<TextView>(R.id.likeCardName).text =
            if (locked) "" else UserUtils.getDisplayName(user)
        val age = UserUtils.getAge(user)
        val city = UserUtils.getCity(user)
        itemView.findViewById<TextView>(R.id.likeCardInfo).text =
            listOfNotNull(age?.let { "${it}岁" }, city?.takeIf { it.isNotEmpty() }).joinToString(" · ")
        itemView.findViewById<View>(R.id.likeCardLock).visibility = if (locked) View.VISIBLE else View.GONE
        val active = itemView.findViewById<TextView>(R.id.likeCardActive)
        val text = activeText(activeTime, System.currentTimeMillis())
        active.text = text
        active.visibility = if (text == null) View.GONE else View.VISIBLE
        itemView.findViewById<View>(R.id.likeIconSeeItem).visibility = View.INVISIBLE
        itemView.findViewById<View>(R.id.disLikeIconSeeItem).visibility = View.INVISIBLE
    }

    /** "刚刚活跃" within 5 minutes, then minutes, hours and days; nothing past 7 days or unknown. */
    fun activeText(activeTime: Date?, now: Long): String? {
        if (activeTime == null) return null
        val minutes = ((now - activeTime.time) / MINUTE).coerceAtLeast(0)
        return when {
            minutes < 5 -> "刚刚活跃"
            minutes < 60 -> "${minutes}分钟前活跃"
            minutes < 24 * 60 -> "${minutes / 60}小时前活跃"
            minutes < 7 * 24 * 60 -> "${minutes / (24 * 60)}天前活跃"
            else -> null
        }
    }

    /** The footer row (view type -2), empty until [setFooterMargin]. */
    fun footer(parent: ViewGroup): View = View(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }

    /** A bottom margin when [withMargin], else nothing. */
    fun setFooterMargin(footer: View, withMargin: Boolean) {
        footer.layoutParams.height =
            if (withMargin) footer.resources.getDimensionPixelSize(R.dimen.r4money_list_foot) else 0
        footer.requestLayout()
    }
}
