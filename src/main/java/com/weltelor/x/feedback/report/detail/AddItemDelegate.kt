/*
 * Draws the tile that lets the user add images to a multitype list. The view holder inflates
 * report_add_item, and each bind sets the constructor's click listener on the whole item view. The
 * model carries no data needed for drawing.
 */
package com.weltelor.x.feedback.report.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class AddItemDelegate(private val onClickListener: View.OnClickListener) :
    ItemViewBinder<AddItemDelegate.AddItemModel, AddItemDelegate.AddItemViewHolder>() {

    class AddItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * One instance marks where the add tile sits in the list. As a data class, two instances with
     * the same nullable field compare equal.
     */
    data class AddItemModel(
        var none: String? = null
    ) {
        override fun toString(): String = "Model(none=$none)"
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): AddItemViewHolder {
        val view = inflater.inflate(R.layout.report_add_item, parent, false)
        return AddItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: AddItemViewHolder,
        item: AddItemModel
    ) {
        holder.itemView.setOnClickListener(onClickListener)
    }
}
