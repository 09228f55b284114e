/*
 * Shows a list of background images in a RecyclerView and marks the one the hosting screen reports
 * as selected. setImages replaces the whole list and redraws every row. Each holder loads its
 * image by URL, asks the BackgroundImageSettingAct it lives in whether that image is selected, and
 * sends taps back to it.
 */
package com.weltelor.x.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.common.config.data.BackgroundImage
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView

class BackgroundImageAdapter : RecyclerView.Adapter<BackgroundImageAdapter.BackgroundImageViewHolder>() {
    /**
     * Null until setImages is first called; getItemCount reports 0 then, so onBindViewHolder never
     * runs against a null list.
     */
    private var images:List<BackgroundImage>?=null

    fun setImages(list: List<BackgroundImage>) {
        this.images = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundImageViewHolder =
        BackgroundImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_background_setting, parent, false))

    override fun getItemCount(): Int = images?.size ?: 0

    override fun onBindViewHolder(holder: BackgroundImageViewHolder, position: Int) {
        holder.bind(images!![position])
    }


    class BackgroundImageViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(backgroundImage: BackgroundImage) {
            // Hide the check mark first, because recycled rows keep the visibility left by their
            // previous image.
            containerView.findViewById<ImageView>(R.id.background_image_selected).visibility = View.GONE
            XApp.imageLoader.load(containerView.findViewById(R.id.background_image) as VDraweeView,backgroundImage.url)
            // The adapter must be hosted in a BackgroundImageSettingAct; any other context makes
            // this cast throw.
            val act = containerView.context as BackgroundImageSettingAct
            if (act.isSelected(backgroundImage)) {
                containerView.findViewById<ImageView>(R.id.background_image_selected).visibility = View.VISIBLE
            }
            itemView.setOnClickListener {
                act.onImageClick(backgroundImage)
            }

        }
    }

}
