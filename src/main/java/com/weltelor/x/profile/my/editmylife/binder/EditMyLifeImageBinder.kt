/*
 * Binds one editable photo row in a multi-type RecyclerView list. Each row shows an image sized to
 * the item width, its description, an optional lifestyle tag label, and delete, up and down
 * controls. The image and the description both go to onClickImage, and delete has its own
 * callback. Those callbacks get the clicked view, tagged with the row's itemView and ImageModel.
 * Up and down are wired once per holder and pass the holder itself, so the caller reads
 * holder.item. ImageModel holds the media and two mutable flags that show or hide the up and down
 * arrows.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.UserMedia
import com.weltelor.app.utils.AddressData
import com.garvolia.common.android.animation.BaseApplication
import me.drakeet.multitype.ItemViewBinder
import widget.ScreenSize
import app.ui.viewutil.DisplayUtil

class EditMyLifeImageBinder(
    private val onClickUp: (v: ImageViewHolder) -> Unit,
    private val onClickDown: (v: ImageViewHolder) -> Unit,
    private val onClickDelete: (v: View) -> Unit,
    private val onClickImage: (v: View) -> Unit
) : ItemViewBinder<EditMyLifeImageBinder.ImageModel, EditMyLifeImageBinder.ImageViewHolder>() {
    // Screen width minus 32dp
    private val itemWidth = ScreenSize.getSize(BaseApplication.me).x - DisplayUtil.dpToPx(32f)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ImageViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_iamge, parent, false))
    }

    override fun onBindViewHolder(holder: ImageViewHolder, item: ImageModel, payloads: List<Any>) {
        // The base class handles payload binds, so partial updates get no handling of their own
        // here.
        super.onBindViewHolder(holder, item, payloads)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, item: ImageModel) {
        holder.item = item

        // These listeners are set again on every bind, so each click reports the item bound now
        // and not one from a recycled row. The two view tags let a single shared callback find the
        // row's view and model.
        holder.deleteButton.setOnClickListener { v ->
            v.setTag(R.id.view_holder, holder.itemView)
            v.setTag(R.id.view_model, item)
            onClickDelete(v)
        }

        holder.image.setOnClickListener { v ->
            v.setTag(R.id.view_holder, holder.itemView)
            v.setTag(R.id.view_model, item)
            onClickImage(v)
        }

        val media = item.media

        val image = media.image
        if (image != null) {
            var width = image.width
            var height = image.height
            // Unknown or zero sizes skip resizing, which also avoids dividing by zero; the view
            // takes the layout's own height.
            if (width > 0 && height > 0) {
                // Scale the view height so the image keeps its aspect ratio at the item width
                var lp: ViewGroup.LayoutParams = holder.image.layoutParams
                val imageWidth = width * 1F
                val imageHeight = height * 1F
                // Height is the image height divided by how many times wider the image is than the
                // item. For example, an 800x600 image with itemWidth 400 gives 600 / (800 / 400) =
                // 300px.
                val scaledHeight = imageHeight / (imageWidth / itemWidth)

                lp.height = scaledHeight.toInt()
                holder.image.layoutParams = lp
            } else {
                // Resetting to the height saved at inflation stops a recycled holder from keeping
                // the scaled height of a previous image.
                val lp = holder.image.layoutParams
                lp.height = holder.layoutHeight
                holder.image.layoutParams = lp
            }
            XApp.imageLoader.load(holder.image, image.url)
        }

        holder.editButton.text = media.description
        // The description's click goes through the same onClickImage callback, with the same tags
        // as the image.
        holder.editButton.setOnClickListener { v ->
            v.setTag(R.id.view_holder, holder.itemView)
            v.setTag(R.id.view_model, item)
            onClickImage(v)
        }

        // The tag map is rebuilt on every bind. The label for media.tag comes from it, and a null
        // or empty label hides the tag view.
        val lifestyleTags = AddressData.buildLifestyleTags()
        val tagName = lifestyleTags.getValue(media.tag)

        if (!tagName.isNullOrEmpty()) {
            holder.tag.text = tagName
            holder.tag.visibility = View.VISIBLE
        } else {
            // Clearing the text as well as hiding the view stops a recycled row from keeping an
            // old label.
            holder.tag.text = null
            holder.tag.visibility = View.GONE
        }

        // Arrow visibility comes only from the model flags. GONE also removes the arrow's space
        // from the row.
        if (item.isUpVisible) {
            holder.upButton.visibility = View.VISIBLE
        } else {
            holder.upButton.visibility = View.GONE
        }

        if (item.isDownVisible) {
            holder.downButton.visibility = View.VISIBLE
        } else {
            holder.downButton.visibility = View.GONE
        }
    }

    /**
     * Inner class, so its init block can reach the binder's onClickUp and onClickDown callbacks.
     */
    inner class ImageViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned in onBindViewHolder. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var item: ImageModel
        val image: SimpleDraweeView = itemView.findViewById(R.id.editMyLifeImage)
        /**
         * Read at construction, before any bind changes it, so it holds the inflated layout's
         * height for use as the reset value.
         */
        val layoutHeight: Int = image.layoutParams.height
        val deleteButton: FrameLayout = itemView.findViewById(R.id.editMyLifeDelete)
        val editButton: TextView = itemView.findViewById(R.id.editMyLifeEdit)
        val tag = itemView.findViewById<TextView>(R.id.editMyLifeTag)
        val downButton = itemView.findViewById<ImageView>(R.id.editMyLifeDown)
        val upButton = itemView.findViewById<ImageView>(R.id.editMyLifeUp)

        /**
         * Wired once per holder instead of per bind. The callbacks get the holder and must read
         * its current item themselves.
         */
        init {
            downButton.setOnClickListener {
                onClickDown.invoke(this)
            }

            upButton.setOnClickListener {
                onClickUp.invoke(this)
            }
        }
    }

    /**
     * Because showUp and showDown are constructor properties, they count in equals, hashCode and
     * copy, so setting the visibility flags changes the model's equality.
     */
    data class ImageModel(
        val media: UserMedia,
        private var showUp: Boolean,
        private var showDown: Boolean
    ) {
        public var isUpVisible: Boolean
            get() = showUp
            set(value) {
                showUp = value
            }

        public var isDownVisible: Boolean
            get() = showDown
            set(value) {
                showDown = value
            }
    }
}
