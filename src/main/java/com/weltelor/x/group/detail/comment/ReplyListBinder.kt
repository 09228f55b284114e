/*
 * Binds one reply row under a post's comment and routes every user action to the four callbacks
 * passed into ReplyListBinder. Listeners that depend only on the holder are set once in init and
 * read the current model when clicked. bind refreshes the names, text, praise state and the
 * reply-or-delete button for whichever Model the recycled holder now shows. A Model flagged hiligh
 * tints the row briefly, at most once per holder.
 */
package com.weltelor.x.group.detail.comment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.openProfile
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.image.expandTouchArea
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.isSelfComment
import com.weltelor.x.utils.diff.IdItem
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.rv_item_post_comment_child.*
import me.drakeet.multitype.ItemViewBinder

class ReplyListBinder(
    val onClickReComment: (ReplyListItemActions) -> Unit,
    val onClickPraise: (ReplyListItemActions) -> Unit,
    val onLongClickItem: (ReplyListItemActions) -> Unit,
    val onClickDelete: (ReplyListItemActions) -> Unit,
) :
    ItemViewBinder<ReplyListBinder.Model, ReplyListBinder.ReplyListItemActions>() {
    /**
     * Keyed by the comment id, so each comment maps to one list identity; post is kept only to
     * pass along when opening profiles.
     */
    data class Model(
        var post: Post,
        var comment: CommentItem,
        var hiligh: Boolean = false
    ) : IdItem("CommentParentModel_${comment.id}")

    inner class ReplyListItemActions(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        /**
         * Set by bind; the init listeners read it at click time, so no click may reach them before
         * the first bind.
         */
        lateinit var model: Model
        var canHighlight = true

        init {
            // Taps and long presses on a deleted comment are ignored, while the praise button
            // below has no such check.
            itemView.setOnClickListener {
                if (!model.comment.isDeleted) {
                    onClickReComment(this)
                }
            }
            itemView.setOnLongClickListener {
                if (!model.comment.isDeleted) {
                    onLongClickItem(this)
                }
                // Returning true consumes the long press even when the comment is deleted and no
                // callback runs.
                true
            }

            commentChildPraise.expandTouchArea(10)
            commentChildPraise.setOnClickListener { onClickPraise(this@ReplyListItemActions) }

            commentUserNameOne.setOnClickListener {
                // The cast requires the row to be inflated with an Activity context; any other
                // context throws ClassCastException on tap.
                openProfile(
                    itemView.context as Activity,
                    false,
                    model.post,
                    model.comment.commentUserInfo
                )
            }
            commentUserNameTwo.setOnClickListener {
                // toUserInfo may be null, in which case bind shows an empty name, and it is passed
                // to openProfile unchanged.
                openProfile(
                    itemView.context as Activity,
                    false,
                    model.post,
                    model.comment.toUserInfo
                )
            }
        }

        fun bind(model: Model) {
            this.model = model
            val item = model.comment
            commentUserNameOne.text = item.commentUserInfo.name
            commentUserNameTwo.text = item.toUserInfo?.name ?: ""

            // INVISIBLE keeps the count's space in the layout, so the row does not shift: 0 hides
            // it, while 12 shows "12".
            if (item.thumbsUpNum == 0L) {
                commentChildPraiseCount.visibility = View.INVISIBLE
            } else {
                commentChildPraiseCount.text = item.thumbsUpNum.toString()
                commentChildPraiseCount.visibility = View.VISIBLE
            }

            // A deleted comment shows the comment_deleted string in place of its own text.
            if (item.isDeleted) {
                commentChildComment.text = TextHelper.getString2(R.string.comment_deleted)
            } else {
                commentChildComment.text = item.textContent
            }

            commentChildTime.text = TimeHelper.formatRecentDate(item.createdTime)
            commentChildPraise.isSelected = item.isThumbUped


            // The listener is replaced on every bind because a recycled holder can switch between
            // the user's own comment (delete label, onClickDelete) and someone else's (reply
            // label, onClickReComment).
            if (model.comment.isSelfComment()) {
                commentChildReComment.text = "删除"
                commentChildReComment.setOnClickListener {
                    onClickDelete(this)
                }
            } else {
                commentChildReComment.text = "回复"
                commentChildReComment.setOnClickListener {
                    onClickReComment(this)
                }
            }
            // Highlight only once per holder, then restore the white background after 3 seconds.
            if (model.hiligh && canHighlight) {
                // canHighlight is never set back to true, so a holder later rebound to another
                // highlighted Model keeps the plain white background.
                canHighlight = false
                itemView.setBackgroundResource(R.color.comment_high_light)
                AndroidUtils.runOnMainThreadDelayed(
                    Runnable {
                        itemView.setBackgroundResource(R.color.white)
                    },
                    3000
                )
            } else {
                // Setting white here clears a tint left on this recycled holder by an earlier
                // highlighted bind.
                itemView.setBackgroundResource(R.color.white)
            }

        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ReplyListItemActions {
        return ReplyListItemActions(
            inflater.inflate(
                R.layout.rv_item_post_comment_child,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ReplyListItemActions, item: Model) {
        holder.bind(item)
    }
}
