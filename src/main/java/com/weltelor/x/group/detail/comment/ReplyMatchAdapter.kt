/*
 * Shows a single dismissible row whose title text comes from Model.text, with a close icon that
 * reports taps to the owner through onClickClose. The binder inflates the layout, and bind stores
 * the model and sets the title. The close listener is attached once per holder in init.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.utils.diff.IdItem
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class ReplyMatchAdapter(
    val onClickClose: (ReplyMatchHolder) -> Unit
) : ItemViewBinder<ReplyMatchAdapter.Model, ReplyMatchAdapter.ReplyMatchHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ReplyMatchHolder {
        return ReplyMatchHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail_comment_match,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ReplyMatchHolder, item: Model) {
        holder.bind(item)
    }

    /**
     * The id is a constant, so every Model of this type, whatever its text, counts as the same
     * item for id-based diffing.
     */
    data class Model(
        val text: String
    ) : IdItem("ImageViewModel_CommentReplyMatchItem")

    inner class ReplyMatchHolder(
        override val containerView: View?
    ) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        lateinit var item: Model

        fun bind(model: Model) {
            item = model
            itemView.findViewById<TextView>(R.id.rv_item_post_detail_comment_match_title).text = item.text

        }

        /**
         * Passing the holder lets the owner read item at tap time; item must have been bound
         * before a tap, or the lateinit read throws.
         */
        init {
            itemView.findViewById<ImageView>(R.id.rv_item_post_detail_comment_match_close).setOnClickListener {
                onClickClose(this)
            }
        }
    }
}
