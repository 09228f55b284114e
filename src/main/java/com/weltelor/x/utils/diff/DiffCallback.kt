/*
 * Compares two lists for DiffUtil. Items that are both IdItem match by itemId, and all other items
 * match by equals. Contents are always compared by equals.
 */
package com.weltelor.x.utils.diff

import androidx.recyclerview.widget.DiffUtil

class DiffCallback(
    private val oldList: List<Any>,
    private val newList: List<Any>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // An IdItem paired with a non-IdItem falls through to equals below.
        if (old is IdItem && new is IdItem) {
            return old.itemId == new.itemId
        }
        return old == new
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
