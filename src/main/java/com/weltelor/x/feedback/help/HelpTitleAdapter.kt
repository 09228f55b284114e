/*
 * Renders help topic rows from Model items, each carrying a title, a colour resource, an introduce
 * text and a type. Binding writes title and colour into the helpTitle view, stores the Model on
 * the row under the view_model tag and forwards row taps to the constructor's onClick, which can
 * read that tag back to learn which item was tapped.
 */
package com.weltelor.x.feedback.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.feedback.help.HelpTitleAdapter.HelpTitleHolder
import com.weltelor.x.feedback.help.HelpTitleAdapter.Model

class HelpTitleAdapter constructor(val onClick: (view: View) -> Unit) :
    me.drakeet.multitype.ItemViewBinder<Model, HelpTitleHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HelpTitleHolder {
        val view = inflater.inflate(R.layout.rv_item_help_title, parent, false)
        return HelpTitleHolder(view)
    }

    override fun onBindViewHolder(holder: HelpTitleHolder, item: Model) {
        holder.titleView.text = item.title
        // item.color must be a colour resource id; getColor resolves it through the row's context
        // and throws Resources.NotFoundException for an unknown id.
        holder.titleView.setTextColor(holder.itemView.context.resources.getColor(item.color))
        // The tag is overwritten on each bind, so a recycled row always points at its current
        // Model.
        holder.itemView.setTag(R.id.view_model, item)
        holder.itemView.setOnClickListener { onClick(it) }
    }

    class HelpTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById<TextView>(R.id.helpTitle)
    }

    data class Model(
        val title: String?,
        val introduce: String,
        @ColorRes val color: Int,
        val type: Int
    )
}
