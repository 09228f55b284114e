/*
 * Binds industry title models into rows of a multitype recycler list. Each row is inflated from
 * the industry row layout and its title text is set. The holder and the model are then stored as
 * view tags, and the one shared click listener is attached, so the listener can read back from the
 * clicked view which row and item were tapped.
 */
package com.weltelor.x.input.singleline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class IndustryAdapter(private val clickListener: View.OnClickListener) : ItemViewBinder<IndustryAdapter.Model, IndustryAdapter.IndustryViewHolder>() {
    class IndustryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.industryTitle)
    }

    data class Model (
        var industryTitle: String
    )

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): IndustryViewHolder {
        return createHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: IndustryViewHolder, item: Model) {
        bindItem(holder, item)
    }

    private fun createHolder(inflater: LayoutInflater, parent: ViewGroup): IndustryViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view = inflater.inflate(R.layout.rv_item_industry, parent, false)
        return IndustryViewHolder(view)
    }

    private fun bindItem(holder: IndustryViewHolder, item: Model) {
        holder.titleView.text = item.industryTitle
        with(holder.itemView) {
            setTag(R.id.view_holder, holder)
            setTag(R.id.view_model, item)
            setOnClickListener(clickListener)
        }
    }
}
