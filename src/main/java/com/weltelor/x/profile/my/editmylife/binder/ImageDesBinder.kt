/*
 * Shows a read-only description row in the list by writing the model's introduce text into a
 * TextView. Binding tags the row view with its holder and model, so code that has only the view
 * can recover both.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class ImageDesBinder : ItemViewBinder<ImageDesBinder.ImageDesModel, ImageDesBinder.ImageDesViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageDesViewHolder {
        return ImageDesViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_iamge_des, parent, false))
    }

    override fun onBindViewHolder(holder: ImageDesViewHolder, item: ImageDesModel) {
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        // A null introduce leaves the TextView empty rather than showing text.
        holder.description.text = item.introduce
    }

    data class ImageDesModel(
            var introduce: String? = null
    )

    class ImageDesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val description: TextView = itemView.findViewById(R.id.editMyLifeImageDes)
    }

}
