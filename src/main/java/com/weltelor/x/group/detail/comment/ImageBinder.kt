/*
 * Renders one post image per row, sized to the screen width minus 32 dp, with a height that keeps
 * the image's aspect ratio. The binder computes that width once, and each holder remembers the
 * height its layout declared. onBindViewHolder uses the scaled height when both image dimensions
 * are positive and restores the declared height otherwise, then has the app's image loader load
 * the URL.
 */
package com.weltelor.x.group.detail.comment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.utils.diff.IdItem
import com.weltelor.x.data.Image
import com.garvolia.common.android.animation.BaseApplication
import me.drakeet.multitype.ItemViewBinder
import app.ui.viewutil.DisplayUtil
import widget.ScreenSize

class ImageBinder:ItemViewBinder<ImageBinder.Model, ImageBinder.ImageViewHolder>() {

    /**
     * Computed once, when the binder is created; on a 1080 px wide screen where dpToPx(32f) gives
     * 96, itemWidth is 984 px.
     */
    private val itemWidth
            = ScreenSize.getSize(BaseApplication.me).x - DisplayUtil.dpToPx(32f)
    /**
     * Rows are identified by image URL, so two images with the same URL share an id.
     */
    data class Model(val image:Image):IdItem("ImageViewModel_"+image.url)
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: Model
        val imageView :SimpleDraweeView = itemView.findViewById(R.id.postDetailImageItem)
        // Captured at holder creation, before any bind alters the params, so it keeps the layout
        // file's height for the fallback branch.
        val layoutHeight: Int = imageView.layoutParams.height
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
        //return a new holder instance
        return ImageViewHolder(
            inflater.inflate(
                R.layout.rv_item_post_detail_iamge,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ImageViewHolder, item: Model) {
        //bind the data in this item to the given holder
        holder.item = item
        val image = item.image
        val original_width = image.width
        val original_height = image.height
        // A zero or negative dimension would break the ratio, so the layout's own height is used.
        if (original_width > 0 && original_height > 0) {
            // Equal to height × itemWidth / width: a 2000×1000 image with itemWidth 984 gives 1000
            // / (2000 / 984) = 492 px, and toInt truncates any fraction.
            var scaledHeight =
                original_height * 1f / (original_width * 1f / itemWidth)
            val lp = holder.imageView.layoutParams
            lp.height = scaledHeight.toInt()
            holder.imageView.layoutParams = lp
        } else {
            val lp = holder.imageView.layoutParams
            lp.height = holder.layoutHeight
            holder.imageView.layoutParams = lp
        }
        // The load runs in both branches, after the view's height has been set.
        XApp.imageLoader
            .load(holder.imageView, image.url)

    }
}
