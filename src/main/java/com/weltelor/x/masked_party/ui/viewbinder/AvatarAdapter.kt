/*
 * Binds room user entries to avatar rows in a multitype list. onCreateViewHolder inflates
 * avatar_item and hands the lifecycle owner to a new holder. onBindViewHolder passes each user to
 * that holder, which loads the user's avatar URL blurred into its avatarImage view through the app
 * image loader.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.longlink.RoomMessage
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

class AvatarAdapter(private val lifecycleOwner: LifecycleOwner) : ItemViewBinder<RoomMessage.RoomUserInfo, AvatarAdapter.AvatarViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AvatarViewHolder {
        val view = inflater.inflate(R.layout.avatar_item, parent, false)
        return AvatarViewHolder(lifecycleOwner, view)
    }

    override fun onBindViewHolder(holder: AvatarViewHolder, item: RoomMessage.RoomUserInfo) {
        holder.bind(item, holder.adapterPosition)
    }

    class AvatarViewHolder(private val lifecycleOwner: LifecycleOwner, view: View) : RecyclerView.ViewHolder(view), LayoutContainer {

        fun bind(item: RoomMessage.RoomUserInfo, position: Int) {
            XApp.imageLoader.loadBlurred(itemView.findViewById<VDraweeView>(R.id.avatarImage), item.avatar.url, 3, 50)
        }

        /**
         * Returns the row's item view, so LayoutContainer lookups search inside this row.
         */
        override val containerView: View?
            get() = itemView

    }
}
