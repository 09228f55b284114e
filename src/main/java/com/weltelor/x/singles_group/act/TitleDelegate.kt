/*
 * Registers TitleModel rows with a MultiType list. onCreateViewHolder inflates the progress title
 * layout into a TitleHolder, and onBindViewHolder forwards each model to that holder's bind.
 */
package com.weltelor.x.singles_group.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class TitleDelegate : ItemViewBinder<TitleDelegate.TitleModel, TitleDelegate.TitleHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleHolder {
        val containerView = inflater.inflate(R.layout.single_grouo_progress_title_item, parent, false)
        return TitleHolder(containerView)
    }

    override fun onBindViewHolder(holder: TitleHolder, item: TitleModel) {
        holder.bind(item)
    }

    inner class TitleHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer  {
        fun bind(model: TitleModel) {

        }
    }

    /**
     * As a data class, two TitleModels with the same title string are equal.
     */
    data class TitleModel(val title: String)
}
