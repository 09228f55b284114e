/*
 * A list item binder shows one picked image at nearly full screen width, with a delete button. The
 * item's height is scaled from the image's own size so the image keeps its shape. Delete clicks
 * pass the holder to the constructor's callback, so the caller can find which item to remove.
 */
package com.weltelor.x.group.post.create.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.data.Image
import com.garvolia.common.android.animation.App
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.new_create_post_image_item.*
import me.drakeet.multitype.ItemViewBinder
import widget.ScreenSize
import app.ui.viewutil.DisplayUtil

class CreatePostImageAdapter(onClickDelete: (ImageViewHolder) -> Unit) : ItemViewBinder<CreatePostImageAdapter.Model, CreatePostImageAdapter.ImageViewHolder>() {
    private val clickDeleteCallback = onClickDelete
    /**
     * Screen width minus 32dp, worked out once per adapter and shared by every holder.
     */
    private val imageWidth = ScreenSize.getScreenSize(App.me).x - DisplayUtil.dpToPx(32f)
    inner class ImageViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        lateinit var item : Model
        init {
            new_create_post_image_item_delete.setOnClickListener {
                // Passes the holder itself rather than the model, so the caller can read its
                // position as well as item.
                clickDeleteCallback.invoke(this)
            }
        }
        fun bind(item : Model) {
            this.item = item
            val image = item.image
            val originalWidth = image.width
            val originalHeight = image.height
            // If either size is zero or below, the height is left as it is. A recycled holder then
            // keeps the height from its previous bind.
            if (originalWidth > 0 && originalHeight > 0) {
                // Scale the height so the image keeps its aspect ratio at the item width
                val newHeight = originalHeight * 1.0f / (originalWidth * 1.0f / imageWidth)
                val imageView = new_create_post_image_item_image
                val layoutParams = imageView.layoutParams
                // For example, a 2000×1000 image at imageWidth 1000 gives 1000 / (2000 / 1000) =
                // 500. Any fraction is dropped by toInt.
                layoutParams.height = newHeight.toInt()
                imageView.layoutParams = layoutParams
            }
            XApp.imageLoader.load(new_create_post_image_item_image, image.url)
        }
    }
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
       return ImageViewHolder(inflater.inflate(R.layout.new_create_post_image_item, parent, false))
    }

    override fun onBindViewHolder(holder: ImageViewHolder, item: Model) {
        holder.bind(item)
    }
    data class Model(val image : Image)
}
