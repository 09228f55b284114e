/*
 * Binds a post's like summary row: a count caption and up to three avatars of users who liked the
 * post. onCreateViewHolder inflates the row and onBindViewHolder passes each PraiseModel to the
 * holder. The holder reaches its views through synthetic properties, which LayoutContainer
 * resolves against containerView, and sets each avatar's visibility from the size of the post's
 * like list.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.group.data.Post
import com.weltelor.x.utils.diff.IdItem
import com.weltelor.x.utils.image.setImageUrl
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.rv_item_post_detail_praise.*
import me.drakeet.multitype.ItemViewBinder
import android.view.View

class PraiseBinder : ItemViewBinder<PraiseBinder.PraiseModel, PraiseBinder.PraiseHolder>() {

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PraiseHolder {
        return PraiseHolder(inflater.inflate(R.layout.rv_item_post_detail_praise, parent, false))
    }


    public override fun onBindViewHolder(holder: PraiseHolder, item: PraiseModel) {
        holder.bind(item)
    }


    /**
     * containerView is nullable to satisfy LayoutContainer, but the !! means a null view throws
     * here. The inflated row passed by onCreateViewHolder is used.
     */
    inner class PraiseHolder(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        lateinit var item: PraiseModel


        fun bind(model: PraiseModel) {
            item = model

            val post = item.post
            // Builds the caption from the count field alone; for example, thumbsUpNum 12 gives
            // "12人觉得赞", even if the user list holds fewer entries.
            rv_item_post_detail_praise_count.text =
                "${post.thumbsUpNum}人觉得赞"

            val firstThumbsUpUsers =
                post.thumbUpUsers?.firstOrNull()

            // The first avatar is never hidden; with a null or empty list it is given a null URL.
            rv_item_post_detail_praise_one
                .setImageUrl(firstThumbsUpUsers?.avatar?.url)

            // A null list counts as size 0. GONE is set explicitly because recycled holders keep
            // the visibility left by an earlier post.
            if ((post.thumbUpUsers?.size?: 0) > 1) {
                rv_item_post_detail_praise_two
                    .setVisibility(View.VISIBLE)
                rv_item_post_detail_praise_two
                    .setImageUrl(post.thumbUpUsers?.get(1)?.avatar?.url)
            } else {
                rv_item_post_detail_praise_two
                    .setVisibility(View.GONE)
            }

            // With three or more users only indexes 0 to 2 are shown; a size of 2 shows two
            // avatars and hides this one.
            if ((post.thumbUpUsers?.size?: 0) > 2) {
                rv_item_post_detail_praise_three
                    .setVisibility(View.VISIBLE)
                rv_item_post_detail_praise_three
                    .setImageUrl(post.thumbUpUsers?.get(2)?.avatar?.url)
            } else {
                rv_item_post_detail_praise_three
                    .setVisibility(View.GONE)
            }

        }

    }


    /**
     * The id string embeds the post's toString, so the id follows whatever that output includes.
     */
    data class PraiseModel(val post: Post) : IdItem("PraiseViewBinder$post") {

        override fun toString(): String = "Model(post=$post)"

    }

}
