/*
 * Compares two snapshots of the edit list for DiffUtil. Image rows match by their media and are
 * then compared with equals, so RecyclerView redraws only the rows that changed.
 */
package com.weltelor.x.profile.my.editmylife

import androidx.recyclerview.widget.DiffUtil
import com.weltelor.x.profile.my.editmylife.binder.EditMyLifeImageBinder

class EditMyLifeDiffCallback(
        private val oldList: List<Any>,
        private val newList: List<Any>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]

        if (oldItem is EditMyLifeImageBinder.ImageModel && newItem is EditMyLifeImageBinder.ImageModel) {
            return oldItem.media == newItem.media
        }

        // Any other pair counts as the same item, even rows of different kinds, which leaves
        // areContentsTheSame to decide.
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

}
