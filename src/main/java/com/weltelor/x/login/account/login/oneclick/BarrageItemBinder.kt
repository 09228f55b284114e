/*
 * Renders one barrage card in a MultiType list. The holder finds the avatar image and the two text
 * views once, when the row is inflated. Each bind then copies a Model's drawable resource id, name
 * and content onto those views.
 */
package com.weltelor.x.login.account.login.oneclick

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class BarrageItemBinder : ItemViewBinder<BarrageItemBinder.Model, BarrageItemBinder.ItemViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): BarrageItemBinder.ItemViewHolder =
        ItemViewHolder(inflater.inflate(R.layout.one_click_item_tag, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, item: Model) {
        // The icon is a drawable resource id. It is set as the background rather than the image
        // source, so it is stretched to the view's bounds.
        holder.headerView.setBackgroundResource(item.icon)
        holder.nameView.text = item.name
        holder.contentView.text = item.content
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val headerView: ImageView = v.findViewById(R.id.one_click_item_header)
        val nameView: TextView = v.findViewById(R.id.one_click_item_name)
        val contentView: TextView = v.findViewById(R.id.one_click_item_content)
    }

    data class Model(
        val icon: Int, val name: String, val content: String
    )
}
