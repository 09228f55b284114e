/*
 * Binds a single-text row for the multitype RecyclerView adapter. onCreateViewHolder inflates the
 * row layout and caches its TextView in the holder. onBindViewHolder then fills that TextView from
 * a formatted string resource, with the model's nike value as the format argument.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.garvolia.common.android.animation.BaseApplication
import me.drakeet.multitype.ItemViewBinder

class LikeMeDelegate : ItemViewBinder<LikeMeDelegate.Model, LikeMeDelegate.LikeMeHolder>() {
    data class Model(var nike: String)

    override fun onBindViewHolder(holder: LikeMeHolder, item: Model) {
        holder.likeMeTv.text = BaseApplication.instance.getString(R.string.profile_like_me, item.nike)
    }

    class LikeMeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val likeMeTv = itemView.findViewById<TextView>(R.id.profile_like_me_tv)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LikeMeHolder = LikeMeHolder(inflater.inflate(R.layout.rv_item_profile_like_me, parent, false))
}
