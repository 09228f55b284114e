/*
 * Binds a single title string into a RecyclerView row for a MultiType adapter. onCreateViewHolder
 * inflates item_star_howlikeme, and the holder looks up its title view once, so each
 * onBindViewHolder call only copies the HowLikeMeModel title into that cached view.
 */
package com.weltelor.x.main.recommends.adapter.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class HowLikeMeStarDelegate : ItemViewBinder<HowLikeMeStarDelegate.HowLikeMeModel, HowLikeMeStarDelegate.HowLikeMeStarViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HowLikeMeStarViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = inflater.inflate(R.layout.item_star_howlikeme, parent, false)
        return HowLikeMeStarViewHolder(view)
    }

    override fun onBindViewHolder(holder: HowLikeMeStarViewHolder, item: HowLikeMeModel) {
        // A null title reaches TextView.setText, which shows it as empty text.
        holder.titleView.setText(item.title)
    }

    data class HowLikeMeModel(
        var title: String?
    ) {
        override fun toString(): String = "Model(title=$title)"
    }

    class HowLikeMeStarViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * This lookup happens once per holder and is reused on every rebind of a recycled row.
         */
        val titleView: TextView = itemView.findViewById(R.id.title)

    }
}
