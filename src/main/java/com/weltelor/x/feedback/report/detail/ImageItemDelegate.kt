/*
 * Draws one picked image as a tile. The holder finds the reportItemImage view once, and each bind
 * loads the model's URI string through the app image loader. Each bind also tags the item view
 * with its holder and model, and every tile gets the single click listener passed to the
 * constructor.
 */
package com.weltelor.x.feedback.report.detail

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView

class ImageItemDelegate(private val onClickListener: View.OnClickListener) :
    ItemViewBinder<ImageItemDelegate.ImageItemModel, ImageItemDelegate.ImageItemViewHolder>() {

    class ImageItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: VDraweeView = itemView.findViewById(R.id.reportItemImage)
    }

    data class ImageItemModel(
        var uri: Uri
    ) {
        override fun toString(): String = "Model(uri=$uri)"
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ImageItemViewHolder {
        val view = inflater.inflate(R.layout.report_image_item, parent, false)
        return ImageItemViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ImageItemViewHolder,
        item: ImageItemModel
    ) {
        XApp.imageLoader.load(holder.imageView, item.uri.toString())
        // The listener receives only the clicked View, so these tags let it read back which holder
        // and image model were tapped.
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        holder.itemView.setOnClickListener(onClickListener)
    }
}
