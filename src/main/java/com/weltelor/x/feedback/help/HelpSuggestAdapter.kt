/*
 * Binds Model items of a MultiType help list to suggestion rows from rv_item_help_suggest. The
 * holder finds the helpSuggest text view once at creation, and each bind routes taps on it to the
 * constructor's onClick, passing the tapped view.
 */
package com.weltelor.x.feedback.help

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.feedback.help.HelpSuggestAdapter.HelpSuggestHolder
import com.weltelor.x.feedback.help.HelpSuggestAdapter.Model

class HelpSuggestAdapter constructor(val onClick: (view: View) -> Unit) : me.drakeet.multitype.ItemViewBinder<Model, HelpSuggestHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HelpSuggestHolder {
        val view = inflater.inflate(R.layout.rv_item_help_suggest, parent, false)
        return HelpSuggestHolder(view)
    }

    override fun onBindViewHolder(holder: HelpSuggestHolder, item: Model) {
        // Setting the listener on every bind replaces any listener a recycled row still carries,
        // so each row has exactly one.
        holder.textView.setOnClickListener { onClick(it) }
    }

    class HelpSuggestHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.helpSuggest)
    }

    data class Model(val title: String? = null)
}
