/*
 * Binds a list of GalleryViewModel items to thumbnail cells that show an optional video badge and
 * an optional check circle, using a single layout. Each bind stores the position, holder and model
 * as tags on the item view, so the two owner-supplied callbacks, which receive only a View, can
 * recover which item was tapped. Check taps and whole-cell taps go to separate callbacks. Changes
 * reach the screen when the owner calls submitList, which redraws every row.
 */
package com.weltelor.x.mediapicker.gallery

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import widget.VCheckCircle
import widget.VDraweeView

class MediaAdapter(
    val onCheckAction: (view: View) -> Unit,
    val onClickAction: (view: View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The !! on each lookup throws at creation if mediapicker_item lacks any of these ids.
     */
    class MediaViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        val image = itemView.findViewById<VDraweeView>(com.garvolia.foxstatistics.R.id.image)!!
        val checkFrame = itemView.findViewById<FrameLayout>(R.id.checkFrame)!!
        val checkCircle = itemView.findViewById<VCheckCircle>(R.id.checkCircle)!!
        val badgeView = itemView.findViewById<ImageView>(R.id.badgeView)!!
    }

    /**
     * The fields are vars so the owner can change them in place, for example isChecked, and the
     * change shows on the next bind; obj is never read here.
     */
    data class GalleryViewModel(
        var uri: Uri,
        var isVideo: Boolean = false,
        var isChecked: Boolean = false,
        var showCheck: Boolean = true,
        var obj: Any? = null
    )

    /**
     * submitList stores the caller's list reference, so later edits to that list show up whenever
     * rows are rebound.
     */
    var items: MutableList<GalleryViewModel> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        return createMediaViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int = items.size
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createMediaViewHolder is the only place holders are created.
        bindViewHolder(holder as MediaViewHolder, position)
    }

    fun createMediaViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MediaViewHolder {
        // viewType is ignored, and every row uses this layout.
        val layout = R.layout.mediapicker_item
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return MediaViewHolder(view)
    }

    fun bindViewHolder(holder: MediaViewHolder, position: Int) {
        val item = items[position]


        // These three tags let the callbacks get back to the item.
        holder.itemView.setTag(R.id.view_position, position)
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)

        XApp.imageLoader.load(holder.image, item.uri.toString())

        holder.badgeView.visibility = if (item.isVideo) View.VISIBLE else View.GONE


        // Both branches set visibility because holders are recycled, and a reused cell would
        // otherwise keep the previous item's check state.
        if (item.showCheck) {
            holder.checkCircle.setChecked(item.isChecked, false)
            holder.checkFrame.visibility = View.VISIBLE

            holder.checkFrame.setOnClickListener {
                onCheckAction.invoke(holder.itemView)
            }
        } else {
            holder.checkFrame.visibility = View.GONE
        }



        holder.itemView.setOnClickListener {
            // This is the position captured when the holder was last bound.
            it.setTag(R.id.view_position, position)
            onClickAction.invoke(it)
        }
    }

    fun submitList(mediaList: MutableList<GalleryViewModel>) {
        items = mediaList
        // Rebinds all visible rows without diffing.
        notifyDataSetChanged()
    }
}
