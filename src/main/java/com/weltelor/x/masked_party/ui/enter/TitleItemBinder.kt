/*
 * Renders the section headings of the user list dialog as a MultiTypeAdapter binder. It inflates a
 * title row and writes the TitleModel's text into it. The adapter calls onCreateViewHolder for
 * each new row and onBindViewHolder for each item shown, which just forwards the model to the
 * holder.
 */
package com.weltelor.x.masked_party.ui.enter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class TitleItemBinder : ItemViewBinder<TitleItemBinder.TitleModel, TitleItemBinder.TitleViewHolder>() {
    /**
     * A data class, so two headings with the same title compare equal; only the toString label is
     * customized.
     */
    data class TitleModel(val title: String) {
        override fun toString() = "Model(title=$title)"
    }

    class TitleViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindTitle(model: TitleModel) {
            // Looks the TextView up on every bind instead of caching it in the holder.
            containerView.findViewById<TextView>(R.id.masted_party_user_list_title_tv).text = model.title
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleViewHolder {
        return inflater.inflate(R.layout.masted_party_user_list_title, parent, false).let {
            return TitleViewHolder(it)
        }
    }

    override fun onBindViewHolder(holder: TitleViewHolder, item: TitleModel) {
        holder.bindTitle(item)
    }
}
