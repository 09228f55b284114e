/*
 * Renders a post's creation time as one row of a multi-type RecyclerView list. The binder inflates
 * the create-time layout, and each holder keeps the bound Model and writes the date, formatted by
 * TimeHelper.formatRecentDate, into its text view.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.diff.IdItem
import me.drakeet.multitype.ItemViewBinder
import java.util.Date

class CreateTimeBinder:ItemViewBinder<CreateTimeBinder.Model, CreateTimeBinder.CreateTimeViewHolder>() {

    /**
     * Every Model hands the same constant string to IdItem, so the date plays no part in the id,
     * and two of these rows in one list share it.
     */
    data class Model(var createTime:Date):IdItem("CreateTimeModels")
    inner class CreateTimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: Model
        fun bind(model: Model) {
            item = model
            // The text view is looked up on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.postCreateTimeTv).text =
                TimeHelper.formatRecentDate(item.createTime)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CreateTimeViewHolder {
        //return a new holder instance
        return CreateTimeViewHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail_create_time,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CreateTimeViewHolder, item: Model) {
        //bind the data in this item to the given holder
        holder.bind(item)
    }

}
