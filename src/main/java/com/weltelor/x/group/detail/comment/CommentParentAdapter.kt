/*
 * Renders one top-level comment row in a multitype RecyclerView list and passes its taps to
 * callbacks supplied by the owner. The binder inflates the row layout and hands each Model to
 * CommentParentHolder.bind, which fills in the name, time, text, praise state and count, and picks
 * the action button's label and handler. The row, praise and name listeners are attached once in
 * the holder's init block and read the holder's model field at tap time, so they act on the Model
 * bound most recently. Deleted comments hide the reply and praise controls and ignore row clicks,
 * long clicks and praise taps.
 */
package com.weltelor.x.group.detail.comment

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.isPrivilege
import com.weltelor.x.db.user.profile.isVIP
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.isSelfComment
import com.weltelor.app.utils.openProfile
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.diff.IdItem
import com.weltelor.x.utils.image.expandTouchArea
import com.weltelor.x.view.UserNameView
import com.garvolia.common.android.animation.AndroidUtils
import com.garvolia.common.android.util2.TextHelper
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

/**
 * Each callback receives the holder rather than the comment, so the caller reads holder.model to
 * find the post and comment the tap refers to.
 */
class CommentParentAdapter(
    val onClickReComment: (CommentParentHolder) -> Unit,
    val onClickPraise: (CommentParentHolder) -> Unit,
    val onLongClick: (CommentParentHolder) -> Unit,
    val onClickDelete: (CommentParentHolder) -> Unit
) : ItemViewBinder<CommentParentAdapter.Model, CommentParentAdapter.CommentParentHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): CommentParentHolder {
        return CommentParentHolder(
            inflater.inflate(
                R.layout.rv_item_post_comment_parent,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: CommentParentHolder, item: Model) {
        holder.bind(item)
    }

    /**
     * The id comes from the comment id, so comment 42 gives "CommentParentModel_42", and two
     * models for the same comment share an id. hiligh asks for a one-time background flash when
     * bound.
     */
    data class Model(
        var post: Post,
        var comment: CommentItem,
        var hiligh: Boolean = false
    ) : IdItem("CommentParentModel_${comment.id}")

    inner class CommentParentHolder(
        override val containerView: View?
    ) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        /**
         * This flag is per holder instance, and the shown code never sets it back to true. Once a
         * holder has flashed, it will not flash again, even after it is recycled for another
         * highlighted model.
         */
        var shouldHighlight = true
        lateinit var model: Model

        fun bind(model: Model) {
            this.model = model
            val comment = model.comment
            val commentUserInfo = comment.commentUserInfo

            itemView.findViewById<UserNameView>(R.id.commentParentUserName)
                .setUserInfo(
                    comment.commentUserInfo.name,
                    commentUserInfo.isVIP(),
                    commentUserInfo.isPrivilege(),
                    false,
                    false,
                    itemView.context.resources.getColor(R.color.group_blue),
                    false
                )
            itemView.findViewById<UserNameView>(R.id.commentParentUserName).setNameStyle(16f)
            itemView.findViewById<TextView>(R.id.commentParentTime)
                .text = TimeHelper.formatRecentDate(comment.createdTime)
            // The selected state is set even for deleted comments, where the icon is then made
            // invisible.
            itemView.findViewById<ImageView>(R.id.commentParentPraise).isSelected =
                comment.isThumbUped
            // For a deleted comment, the text is replaced with a placeholder string and the action
            // button is removed with GONE. Praise icon and count use INVISIBLE, which keeps their
            // layout space.
            if (comment.isDeleted) {
                itemView.findViewById<TextView>(R.id.commentParentComment).text =
                    TextHelper.getString(R.string.comment_deleted)
                itemView.findViewById<TextView>(R.id.commentParentReComment).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.commentParentPraise).visibility =
                    View.INVISIBLE
                itemView.findViewById<TextView>(R.id.commentParentPraiseCount).visibility =
                    View.INVISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.commentParentReComment).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.commentParentComment).text = comment.textContent
                itemView.findViewById<ImageView>(R.id.commentParentPraise).visibility =
                    View.VISIBLE

                // A zero count is hidden rather than shown as "0". For example, thumbsUpNum 3
                // shows "3", while 0L leaves the count invisible.
                if (comment.thumbsUpNum == 0L) {
                    itemView.findViewById<TextView>(R.id.commentParentPraiseCount).visibility =
                        View.INVISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.commentParentPraiseCount).apply {
                        text = comment.thumbsUpNum.toString()
                        visibility = View.VISIBLE
                    }
                }
            }

            // The label and listener are reassigned on every bind, so a recycled holder never
            // keeps the previous comment's handler. The user's own comment gets a delete action
            // and any other comment a reply action. For a deleted comment, the button stays GONE
            // whatever label it gets.
            if (model.comment.isSelfComment()) {
                itemView.findViewById<TextView>(R.id.commentParentReComment).apply {
                    text = "删除"
                    setOnClickListener { onClickDelete(this@CommentParentHolder) }
                }
            } else {
                itemView.findViewById<TextView>(R.id.commentParentReComment).apply {
                    text = "回复"
                    setOnClickListener { onClickReComment(this@CommentParentHolder) }
                }
            }

            // Highlight the comment only once, then restore the background after 3 seconds
            if (model.hiligh && shouldHighlight) {
                shouldHighlight = false
                itemView.setBackgroundResource(R.color.comment_high_light)
                // The runnable keeps a reference to this itemView, so after 3000 ms it whitens
                // whatever row the view shows by then.
                AndroidUtils.postDelayed(Runnable {
                    itemView.setBackgroundResource(R.color.white)
                }, 3000L)
            } else {
                // Resets the background so that a recycled view that was highlighted, or is still
                // mid-flash, does not carry the colour over.
                itemView.setBackgroundResource(R.color.white)
            }
        }

        init {
            // Expand the name's touch area once the view has been laid out
            val view = itemView.findViewById<UserNameView>(R.id.commentParentUserName)
            // If the name view already has a valid layout, the touch area is expanded at once;
            // otherwise expansion waits for the first layout pass.
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                view.expandTouchArea(6)
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so the expansion runs only on the
                        // first layout change and not on every later one.
                        v.removeOnLayoutChangeListener(this)
                        itemView.findViewById<UserNameView>(R.id.commentParentUserName)
                            .expandTouchArea(6)
                    }
                })
            }


            // Returning true consumes the long press in both branches, so a deleted comment's long
            // press is swallowed without calling onLongClick.
            itemView.setOnLongClickListener {
                if (model.comment.isDeleted) {
                    return@setOnLongClickListener true
                }
                onLongClick(this)
                return@setOnLongClickListener true
            }
            itemView.setOnClickListener {
                if (!model.comment.isDeleted) {
                    onClickReComment(this)
                }
            }
            itemView.findViewById<ImageView>(R.id.commentParentPraise).setOnClickListener {
                if (!model.comment.isDeleted) {
                    onClickPraise(this)
                }
            }

            // The cast requires the row to be inflated with an Activity context; any other context
            // type makes this tap throw ClassCastException.
            itemView.findViewById<UserNameView>(R.id.commentParentUserName).setOnClick {
                openProfile(
                    itemView.context as Activity,
                    false,
                    model.post,
                    model.comment.commentUserInfo
                )
            }
        }
    }
}
