/*
 * Draws a profile post row with up to three thumbnail images and reports a click on the row
 * through the adapter's callback, passing the post's user id. onCreateViewHolder inflates the row,
 * and onBindViewHolder passes the Model to the holder. The holder stores the Model, so the click
 * listener set once in init reads the row that is bound now. The image count decides which slots
 * are visible, and each visible slot is loaded through the app's image loader.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.data.Image
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

class ProfilePostAdapter(val onClickItem: (userId:Long) -> Unit) :
    ItemViewBinder<ProfilePostAdapter.Model, ProfilePostAdapter.PostViewHolder>() {

    /**
     * The holder is declared inner so its click listener can reach the adapter's onClickItem. The
     * nullable view is forced non-null with !!.
     */
    inner class PostViewHolder(view: View?) : RecyclerView.ViewHolder(view!!), LayoutContainer {
        override val containerView: View? = view

        /**
         * bindModel assigns this. A click that arrives before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        lateinit var model: Model

        init {
            // The listener is registered once per holder, not once per bind. It reads model when
            // the click happens, so a recycled holder reports the userId it was bound to last.
            itemView.setOnClickListener {
                onClickItem.invoke(model.userId)
            }
        }

        fun bindModel(model: Model) {
            this.model = model
            val images = model.image
            // Every listed branch sets all three slots, because recycled holders keep the previous
            // row's visibility. A list longer than three shows its first three images.
            when (images.size) {
                in 3..Int.MAX_VALUE -> {
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_0).visibility = View.VISIBLE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_1).visibility = View.VISIBLE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_2).visibility = View.VISIBLE
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_0), images[0].url)
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_1), images[1].url)
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_2), images[2].url)
                }
                2 -> {
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_0).visibility = View.VISIBLE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_1).visibility = View.VISIBLE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_2).visibility = View.GONE
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_0), images[0].url)
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_1), images[1].url)
                }
                1 -> {
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_0).visibility = View.VISIBLE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_1).visibility = View.GONE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_2).visibility = View.GONE
                    loadImage(itemView.findViewById<VDraweeView>(R.id.myPost_image_0), images[0].url)
                }
                // An empty list hides all three slots and loads nothing. A list size is never
                // negative, so the when needs no else branch.
                0 -> {
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_0).visibility = View.GONE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_1).visibility = View.GONE
                    itemView.findViewById<VDraweeView>(R.id.myPost_image_2).visibility = View.GONE
                }
            }
        }

        // Images without a URL show the text-only placeholder.
        private fun loadImage(view: VDraweeView, s: String?) {
            // A non-null URL is first passed through ImageUrls.withSizeQuarter, and the URL it
            // returns is what gets loaded, not the raw one.
            if (s == null) XApp.imageLoader.load(view, R.drawable.img_only_text)
            else XApp.imageLoader.load(view, ImageUrls.withSizeQuarter(s))
        }
    }

    /**
     * A click reports userId. The size of image decides how many of the three slots are shown.
     */
    data class Model(
        var userId: Long,
        var image: List<Image>
    ) {

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PostViewHolder {
        return PostViewHolder(
            inflater.inflate(
                R.layout.rv_item_profile_post, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: PostViewHolder, item: Model) {
        // All binding work happens in the holder, including storing the model that the click
        // listener reads.
        holder.bindModel(item)
    }
}
