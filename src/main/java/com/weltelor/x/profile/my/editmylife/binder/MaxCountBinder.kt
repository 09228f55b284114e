/*
 * Inflates a fixed row for the list and, on each bind, only keeps the model in its holder. This
 * binder writes nothing from the model into the inflated view.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class MaxCountBinder: ItemViewBinder<MaxCountBinder.MaxCountModel, MaxCountBinder.MaxCountViewHolder>(){

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MaxCountViewHolder {
        return MaxCountViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_max_count,parent,false))
    }

    override fun onBindViewHolder(holder: MaxCountViewHolder, item: MaxCountModel) {
        holder.item = item
    }

    inner class MaxCountViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)  {
        /**
         * It is assigned on every bind, and reading it before the first bind throws.
         */
        lateinit var item: MaxCountModel
    }

    data class MaxCountModel(
            var title: String = ""
    )

}
