/*
 * Provides a MultiType row binder that inflates a fixed empty-comments layout for the post detail
 * list. The holder only keeps the bound model and changes no view, so the layout shows the same
 * content for every model.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.utils.diff.IdItem
import me.drakeet.multitype.ItemViewBinder

class NoCommentBinder : ItemViewBinder<NoCommentBinder.NoCommentModel, NoCommentBinder.NoCommentHolder>() {

    /**
     * Passing false for attachToRoot leaves attaching the inflated row to RecyclerView, which
     * requires it.
     */
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoCommentHolder {
        return NoCommentHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail_no_comment,
                parent,
                false
            )
        )
    }

    public override fun onBindViewHolder(holder: NoCommentHolder, item: NoCommentModel) {
        holder.bind(item)
    }

    inner class NoCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var item: NoCommentModel

        /**
         * Only stores the model; the title is never written to a view.
         */
        fun bind(model: NoCommentModel) {
            item = model
        }

    }

    /**
     * Every instance passes the same constant string to IdItem, whatever its title.
     */
    data class NoCommentModel(
        var title: String = ""
    ) : IdItem("NoCommentBinderModel") {

        override fun toString(): String = "Model(title=$title)"

    }

}
