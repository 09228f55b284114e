/*
 * Supplies the list binder for an empty-state row. It inflates a fixed layout, and its holder
 * forwards taps on the row's go text view to the onClick lambda given to the binder, so the
 * hosting screen decides what a tap does. Binding an item leaves the row unchanged.
 */
package com.weltelor.x.singles_group.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class EmptySinglesDelegate(var onClick : () -> Unit) : ItemViewBinder<EmptySinglesDelegate.Model, EmptySinglesDelegate.EmptyViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptyViewHolder {
        val itemView = inflater.inflate(R.layout.single_grouo_in_empty_item, parent, false)
        return EmptyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, item: Model) {
        holder.bind(item)
    }

    data class Model(var showBtn :Boolean = false)

    inner class EmptyViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        lateinit var model: Model

        /**
         * The listener is attached once, when the holder is created, so a recycled holder keeps
         * calling the same onClick whatever item it is later bound to.
         */
        init {
            containerView.findViewById<TextView>(R.id.single_grouo_in_empty_item_go).setOnClickListener {
                onClick.invoke()
            }
        }

        fun bind(item: Model) {
        }
    }

}
