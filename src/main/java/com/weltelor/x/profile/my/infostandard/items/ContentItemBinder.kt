/*
 * Shows one string as a RecyclerView row through the MultiType library: onCreateViewHolder
 * inflates the content row layout, and onBindViewHolder copies the model's content into the
 * holder's text view.
 */
package com.weltelor.x.profile.my.infostandard.items

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class ContentItemBinder : ItemViewBinder<ContentItemBinder.Model, ContentItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.rv_item_standard_content, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, item: Model) {
        holder.text.text = item.content
    }

    data class Model(var content: String)

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so rebinding a recycled row only swaps the text.
         */
        val text: TextView = itemView.findViewById(R.id.standardContent)
    }

}
