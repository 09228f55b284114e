/*
 * Inflates a fixed row for the list. Binding only stores the model in the holder, so the title is
 * carried along but never written to the view here.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class LineBinder : ItemViewBinder<LineBinder.LineModel, LineBinder.LineViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LineViewHolder {
        return LineViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_line, parent, false))
    }

    override fun onBindViewHolder(holder: LineViewHolder, item: LineModel) {
        holder.item = item
    }

    inner class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * It is assigned on every bind, and reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item: LineModel
    }

    data class LineModel(
            var title: String
    )

}
