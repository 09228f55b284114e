/*
 * Shows star entries in a MultiType list: each StarItemModel's icon URL is loaded into the avatar
 * and its name is put in the text view. The holder looks up both views once when it is created, so
 * binding only sets their content.
 */
package com.weltelor.x.same.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.utils.image.setImageUrl

import me.drakeet.multitype.ItemViewBinder

class StarItemAdapter : ItemViewBinder<StarItemAdapter.StarItemModel, StarItemAdapter.StarItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): StarItemHolder {
        return StarItemHolder(inflater.inflate(R.layout.star_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: StarItemHolder, item: StarItemModel) {
        holder.avatar.setImageUrl(item.icon)
        holder.name.text = item.name
    }

    class StarItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.star_item_view_avatar)
        val name: TextView = itemView.findViewById<TextView>(R.id.star_item_view_name)
    }

    /**
     * Both fields are non-null Strings, so a model must be built with an icon URL and a name.
     */
    data class StarItemModel(val icon: String, val name: String)
}
