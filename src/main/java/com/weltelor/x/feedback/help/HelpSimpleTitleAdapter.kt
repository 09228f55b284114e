/*
 * Supplies a MultiType item binder that shows a title row inflated from rv_item_help_simple_title
 * for each Model in a help list; the holder only wraps the inflated view.
 */
package com.weltelor.x.feedback.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.feedback.help.HelpSimpleTitleAdapter.HelpSimpleTitleHolder
import com.weltelor.x.feedback.help.HelpSimpleTitleAdapter.Model

class HelpSimpleTitleAdapter : me.drakeet.multitype.ItemViewBinder<Model, HelpSimpleTitleHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HelpSimpleTitleHolder {
        // Passing false lets the RecyclerView attach the row itself while the parent still
        // supplies its layout params.
        val view = inflater.inflate(R.layout.rv_item_help_simple_title, parent, false)
        return HelpSimpleTitleHolder(view)
    }

    override fun onBindViewHolder(holder: HelpSimpleTitleHolder, item: Model) {
    }

    class HelpSimpleTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    data class Model(val title: String? = null)
}
