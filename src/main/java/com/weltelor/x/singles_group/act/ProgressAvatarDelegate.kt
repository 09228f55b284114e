/*
 * Shows one user per row of a MultiType RecyclerView list: the user's avatar, display name and
 * three check icons. onCreateViewHolder inflates the row layout once per holder. onBindViewHolder
 * passes each AvatarModel to the holder's bind, which runs on every bind and on every reuse of a
 * recycled row, so each call rewrites all the views.
 */
package com.weltelor.x.singles_group.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class ProgressAvatarDelegate : ItemViewBinder<ProgressAvatarDelegate.AvatarModel, ProgressAvatarDelegate.ProgressAvatarHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProgressAvatarHolder {
        val containerView = inflater.inflate(R.layout.single_grouo_progress_avatar_item, parent, false)
        return ProgressAvatarHolder(containerView)
    }

    override fun onBindViewHolder(holder: ProgressAvatarHolder, item: AvatarModel) {
        holder.bind(item)
    }

    inner class ProgressAvatarHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Every branch sets all three icons, because a recycled holder would otherwise keep the
         * selected states left by the user it showed before.
         */
        fun bind(model: AvatarModel) {
            val user = model.user
            containerView.findViewById<SimpleDraweeView>(R.id.single_grouo_progress_avatar_item_avatar).setImageUrl(UserUtils.avatarUrl(user))
            containerView.findViewById<TextView>(R.id.single_grouo_progress_avatar_item_name).text = UserUtils.getDisplayName(user)
            // Three cases are checked in order. A null or empty status selects only the first
            // icon. Otherwise, if isPassed holds or inviteFin is true, all three icons are
            // selected. Any other user gets the first two. For example, a user with a non-empty
            // status, isPassed false and singles null falls to the last case, since null == true
            // is false.
            if (user.status.isNullOrEmpty()) {
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_in_check).isSelected = true
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_info_check).isSelected = false
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_pass_check).isSelected = false
            } else if (UserUtils.isPassed(user) || user.singles?.inviteFin == true) {
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_in_check).isSelected = true
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_info_check).isSelected = true
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_pass_check).isSelected = true
            } else {
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_in_check).isSelected = true
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_info_check).isSelected = true
                containerView.findViewById<ImageView>(R.id.single_grouo_progress_avatar_item_pass_check).isSelected = false
            }
        }
    }

    /**
     * This is the item type the binder is registered for, and it wraps exactly one User.
     */
    data class AvatarModel(val user: User)
}
