/*
 * Renders a recommendation row with one title for a MultiType adapter. onCreateViewHolder inflates
 * item_star_recommend, and onBindViewHolder writes the RecommendModel title into the row's title
 * view. Unlike the star delegate, no view is cached in the holder.
 */
package com.weltelor.x.main.recommends.adapter.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class RecommendDelegate: ItemViewBinder<RecommendDelegate.RecommendModel, RecommendDelegate.RecommendViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecommendViewHolder {
        val view = inflater.inflate(R.layout.item_star_recommend, parent, false)
        return RecommendViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendViewHolder, item: RecommendModel) {
        // The title view is looked up again on every bind instead of being stored in the holder.
        val titleView = holder.itemView.findViewById<TextView>(R.id.title)
        titleView.text = item.title
    }

    data class RecommendModel(
        var title: String?
    ) {
        override fun toString(): String = "Model(title=$title)"
    }

    class RecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        /**
         * Returning itemView points LayoutContainer view lookups at this row's own views.
         */
        override val containerView: View?
            get() = itemView
    }
}
