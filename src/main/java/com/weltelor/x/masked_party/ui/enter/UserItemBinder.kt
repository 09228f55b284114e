/*
 * Renders one user cell of the user list dialog and reports taps through the onClickItem callback
 * that the dialog passes in. Each holder keeps the model it last bound. Its click listener is
 * attached once at creation and reads that field, so a recycled holder reports the user it
 * currently shows. Binding loads a blurred avatar, the nickname and label, and toggles the
 * in-voice icon.
 */
package com.weltelor.x.masked_party.ui.enter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.utils.image.loadBlurredUrl
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class UserItemBinder(
    val onClickItem: (UserItemBinder.UserModel) -> Unit
) : ItemViewBinder<UserItemBinder.UserModel, UserItemBinder.UserViewHolder>() {
    /**
     * isDating is true for users the dialog places under the in-voice heading. user is a var, so
     * it can be reassigned after creation.
     */
    data class UserModel(var user: RoomMessage.RoomUserInfo, val isDating: Boolean) {
        override fun toString() = "Model(user=$user, isDating=$isDating)"
    }

    /**
     * Declared inner so the holder can call the binder's onClickItem.
     */
    inner class UserViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Assigned by bindUser before the row is shown. A tap before any bind would throw, because
         * the property would still be uninitialized.
         */
        lateinit var model: UserModel

        init {
            containerView.setOnClickListener { onClickItem(this.model) }
        }

        fun bindUser(model: UserModel) {
            this.model = model

            // The avatar is always loaded blurred, under either heading.
            containerView.findViewById<SimpleDraweeView>(R.id.masted_party_user_list_user_item_avatar).also { avatar ->
                avatar.loadBlurredUrl(model.user.avatar.url)
            }

            containerView.findViewById<TextView>(R.id.masted_party_user_list_user_item_name).also { nameTv ->
                nameTv.text = model.user.nickname
            }

            containerView.findViewById<TextView>(R.id.masted_party_user_list_user_item_location).also { locationTv ->
                locationTv.text = model.user.userLabel
            }

            // 正在通话
            if (model.isDating) {
                // Both branches set visibility because holders are reused. Without the else
                // branch, a row that once showed a dating user would keep the icon.
                containerView.findViewById<ImageView>(R.id.masted_party_user_list_user_item_icon).also { iconSv ->
                    iconSv.visibility = View.VISIBLE
                }
            } else {
                containerView.findViewById<ImageView>(R.id.masted_party_user_list_user_item_icon).also { iconSv ->
                    iconSv.visibility = View.GONE
                }
            }

        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserViewHolder {
        return inflater.inflate(R.layout.masted_party_user_list_user_item, parent, false).let {
            return UserViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: UserViewHolder, item: UserModel) {
        holder.bindUser(item)
    }
}
