/*
 * Shows a section heading row in a multitype list. The binder inflates item_notification_title,
 * and the holder writes the item's title into its content TextView on every bind.
 */
package com.weltelor.x.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class TitleAdapter : ItemViewBinder<TitleAdapter.Model, TitleAdapter.TitleHolder>() {

    override fun onBindViewHolder(holder: TitleHolder, item: Model) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TitleHolder =
            TitleHolder(inflater.inflate(R.layout.item_notification_title, parent, false))

    inner class TitleHolder(
            override val containerView: View
    ): RecyclerView.ViewHolder(containerView), LayoutContainer {

        // Holds the last bound item. Reading it before the first bind throws
        // UninitializedPropertyAccessException.
        lateinit var model: Model

        fun bind(data: Model) {
            model = data
            containerView.findViewById<TextView>(R.id.content).text = model.title
        }
    }


    data class Model(var title: String)
}
