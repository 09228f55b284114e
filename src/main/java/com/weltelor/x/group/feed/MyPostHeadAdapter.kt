/*
 * Binds the header row of a user's post list: a summary line of post and like counts plus that
 * user's avatar, display name and background image. The counts come straight from the Model's
 * Post. The user details arrive through a LiveData looked up by post.id and observed for the
 * adapter's lifecycle. Each bind first calls the stored unbind lambda, so a rebound holder drops
 * its previous subscription before adding a new one.
 */
package com.weltelor.x.group.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.Post
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.withSizeQuarter
import com.weltelor.x.view.AvatarView
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class MyPostHeadAdapter(val lifecycleOwner: LifecycleOwner) : ItemViewBinder<MyPostHeadAdapter.Model, MyPostHeadAdapter.PostHeadHolder>() {
    override fun onBindViewHolder(holder: PostHeadHolder, item: Model) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostHeadHolder {
        val layout = inflater.inflate(R.layout.item_mypost_head, parent, false)

        holder = PostHeadHolder(layout)

        return holder!!

    }

    /**
     * Holds the last holder created by onCreateViewHolder; it is null until the first row is
     * created.
     */
    var holder: PostHeadHolder?=null

    /**
     * Inner so it can read the adapter's lifecycleOwner.
     */
    inner class PostHeadHolder(private val rootView: View?) :
        RecyclerView.ViewHolder(rootView!!), LayoutContainer {

        override val containerView: View?
            get() = rootView

        /**
         * Captures both the LiveData and its observer, since the next bind may observe a different
         * post.id and must remove the observer from the LiveData it subscribed to.
         */
        private var unbindUser: (() -> Unit)? = null

        fun bind(item: Model) {

            // With totalPostsNum 3 and totalThumbsUpNum 10 this reads "3个帖子 · 10次赞".
            itemView.findViewById<TextView>(R.id.posts_thumb_up_num).text =
                "${item.post.totalPostsNum}个帖子 · ${item.post.totalThumbsUpNum}次赞"
            unbindUser?.invoke()
            val userLiveData = UserRepository.getUserLiveData(item.post.id)
            userLiveData.observe(
                object : LifecycleOwner {
                    override fun getLifecycle(): Lifecycle {
                        return lifecycleOwner.lifecycle
                    }
                },
                object : Observer<User> {
                    override fun onChanged(user: User?) {
                        itemView.findViewById<AvatarView>(R.id.avatar).bindAvatar(
                            UserUtils.getAvatar(user)?.withSizeQuarter(),
                            normal = true
                        )
                        itemView.findViewById<TextView>(R.id.user_name).text =
                            UserUtils.getDisplayName(user)
                        XApp.imageLoader.load(
                            itemView.findViewById<SimpleDraweeView>(R.id.avatarBg),
                            UserUtils.getBackgroundImage(user)?.url
                        )
                    }

                }.also { observer -> unbindUser = { userLiveData.removeObserver(observer) } })
        }


    }

    data class Model(
        var post: Post
    )
}
