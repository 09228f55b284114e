/*
 * Binds a group description row. The delegate inflates item_group_description and passes each
 * Model to DescriptionViewHolder.bind. That method shows the description text and the icon, both
 * read from the post's groupInfo.
 */
package com.weltelor.x.group.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.group.data.Post
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

class GroupDescriptionDelegate : ItemViewBinder<GroupDescriptionDelegate.Model, GroupDescriptionDelegate.DescriptionViewHolder>() {

    data class Model(var post: Post)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DescriptionViewHolder {
        val itemView = inflater.inflate(R.layout.item_group_description, parent, false)
        return DescriptionViewHolder(itemView)
    }

    /**
     * This is a nested class rather than an inner one, because it needs no state from the
     * delegate.
     */
    class DescriptionViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        lateinit var model: Model

        fun bind(item: Model) {
            model = item
            // A null groupInfo sets null text, which a TextView shows as empty.
            containerView.findViewById<TextView>(R.id.group_description).text = item.post.groupInfo?.description
            // The icon value, which is null when groupInfo is null, is passed unchanged to the
            // app-wide image loader.
            XApp.imageLoader.load(containerView.findViewById<VDraweeView>(R.id.group_icon), item.post.groupInfo?.icon)
        }
    }

    override fun onBindViewHolder(holder: DescriptionViewHolder, item: Model) {
        holder.bind(item)
    }
}
