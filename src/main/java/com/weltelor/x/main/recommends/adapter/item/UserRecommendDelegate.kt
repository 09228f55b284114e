/*
 * Shows a recommended user as a title plus a profile picture, for a MultiType adapter.
 * onCreateViewHolder inflates item_user_recommend. onBindViewHolder finds both views on each bind
 * and sets the title. It then either loads the image through the app-wide XApp.imageLoader, using
 * a URL passed through ImageUrls.withMaxSizeFull, or resets the picture.
 */
package com.weltelor.x.main.recommends.adapter.item

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.app.XApp
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class UserRecommendDelegate : ItemViewBinder<UserRecommendDelegate.UserRecommendModel, UserRecommendDelegate.UserRecommendViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserRecommendViewHolder {
        val view = inflater.inflate(R.layout.item_user_recommend, parent, false)
        return UserRecommendViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserRecommendViewHolder, item: UserRecommendModel) {
        val titleView = holder.itemView.findViewById<TextView>(R.id.title)
        titleView.text = item.title
        val imageUrl = item.imageUrl
        // Only a non-null URL is loaded; with null, this bind clears the profile view.
        if (imageUrl != null) {
            // The raw URL is passed through ImageUrls.withMaxSizeFull before loading, so the
            // loader never receives item.imageUrl unchanged.
            XApp.imageLoader.load(holder.itemView.findViewById<SimpleDraweeView>(R.id.profile), ImageUrls.withMaxSizeFull(imageUrl))
        } else {
            // Rows are recycled, so without this reset a user with no URL would keep the previous
            // user's picture.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profile).controller = null
        }
    }

    /**
     * The generated equals and hashCode compare both title and imageUrl; only title can be
     * reassigned.
     */
    data class UserRecommendModel(
        var title: String?,
        val imageUrl: String?
    ) {
        override fun toString(): String = "Model(title=$title, imageUrl=$imageUrl)"
    }

    class UserRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView
    }
}
