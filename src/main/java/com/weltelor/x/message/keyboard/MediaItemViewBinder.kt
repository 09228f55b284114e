/*
 * Shows MediaItemData entries in a MultiType RecyclerView list. The binder inflates the
 * messages_media_item layout for each new holder. Each bind copies the icon, name and background
 * into the views and sends clicks to the item's own callback.
 */
package com.weltelor.x.message.keyboard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class MediaItemViewBinder : ItemViewBinder<MediaItemData, MediaItemViewBinder.MediaItemViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MediaItemViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val itemView = inflater.inflate(R.layout.messages_media_item, parent, false)
        return MediaItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder, item: MediaItemData) {
        holder.bindItem(item)
    }

    class MediaItemViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        fun bindItem(itemData: MediaItemData) {
            // The icon is force-unwrapped, so every bound item must have an icon or the bind
            // throws.
            itemView.findViewById<ImageView>(R.id.picture).setImageResource(itemData.icon!!)
            itemView.findViewById<TextView>(R.id.textName).text = itemData.name
            // A null background clears the view's current background, including one set
            // by an earlier bind of this recycled view.
            itemView.findViewById<FrameLayout>(R.id.pictureLayout).setBackgroundResource(itemData.background ?: 0)
            // Setting a new listener replaces the one from the last bind, so a recycled view calls
            // only the current item's callback. A null clickListener leaves the row clickable but
            // doing nothing.
            itemView.setOnClickListener {
                itemData.clickListener?.invoke()
            }
        }
    }
}
