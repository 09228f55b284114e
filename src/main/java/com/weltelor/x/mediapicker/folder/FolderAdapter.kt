/*
 * Adapter that lists media folders in a RecyclerView for the picker. Each row shows the folder's
 * first media item as its cover, the folder name, a localized picture or video count, and a check
 * mark when the folder is selected. Clicks go to one shared listener, with the position, holder
 * and row model attached to the clicked view as tags, so the listener reads them back using the
 * same tag ids.
 */
package com.weltelor.x.mediapicker.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.mediapicker.loader.bean.Media
import widget.VDraweeView

class FolderAdapter(private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<FolderAdapter.FolderViewHolder>() {

    /**
     * Holds the list reference passed to setFolders; it is not copied.
     */
    private var folders: List<FolderViewMode> = ArrayList()

    fun setFolders(mediaList: List<FolderViewMode>) {
        folders = mediaList
        // Refreshes every row, with no item-level diffing.
        notifyDataSetChanged()
    }

    /**
     * The count is shown exactly as stored rather than derived from medias; isVideo picks between
     * the video and picture count strings.
     */
    data class FolderViewMode(var name: String, var path: String, var medias: List<Media>, var count: Int = 0, var isChecked: Boolean, var isVideo: Boolean)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mediapicker_popup_item, parent, false)
        return FolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val data = folders[position]
        // Each folder must have at least one media item, because index 0 is used as the cover and
        // an empty list would throw here.
        XApp.imageLoader.load(holder.cover, data.medias[0].uri.toString())
        holder.nameView.text = data.name
        if (data.isVideo) {
            // The count is formatted into the resource string, for example count 5 with isVideo
            // true uses the VIDEOS string.
            holder.countView.text = holder.itemView.context.resources.getString(R.string.VIDEOS, data.count)
        } else {
            holder.countView.text = holder.itemView.context.resources.getString(R.string.PICTURES, data.count)
        }
        // GONE rather than INVISIBLE, so an unchecked row reserves no space for the indicator.
        holder.checkView.visibility = if (data.isChecked) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The tags are written at click time, but position is the value captured when the
                // row was bound.
                v.setTag(R.id.view_position, position)
                v.setTag(R.id.view_holder, holder)
                v.setTag(R.id.view_model, data)
                onClickListener.onClick(v)
            }
        })
    }

    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail immediately if the row layout lacks any of these ids.
         */
        val cover = itemView.findViewById<VDraweeView>(R.id.cover)!!
        val nameView = itemView.findViewById<TextView>(R.id.name)!!
        val countView = itemView.findViewById<TextView>(R.id.count)!!
        val checkView = itemView.findViewById<ImageView>(R.id.check_indicator)!!
    }
}
