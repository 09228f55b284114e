/*
 * Renders the comment-count header row of a post-detail list through the multitype adapter:
 * onCreateViewHolder inflates the row layout, onBindViewHolder hands each Model to the holder, and
 * bind writes the label, adding the count only when it is non-zero.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.utils.diff.IdItem
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.rv_item_post_detail_comment_count.*
import me.drakeet.multitype.ItemViewBinder

class CommentCountBinder :
    ItemViewBinder<CommentCountBinder.Model, CommentCountBinder.CommentCountViewHolder>() {
    /**
     * The IdItem key embeds count, so a Model with count 5 and one with count 6 carry different
     * keys.
     */
    data class Model(
        var count: Int = 0
    ) : IdItem("CommentCountBinder_$count")

    inner class CommentCountViewHolder(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        lateinit var item: Model

        fun bind(model: Model) {
            item = model
            // Zero shows the bare label; any other value, such as 3, shows the label followed by a
            // space and 3.
            if (model.count == 0) {
                commentCountTv.text = "评论"
            } else {
                commentCountTv.text =
                    "评论 ${model.count}"
            }
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CommentCountViewHolder {
        return CommentCountViewHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail_comment_count,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CommentCountViewHolder, item: Model) {
        holder.bind(item)
    }
}
