/*
 * Wraps a RecyclerView.ViewHolder assigned to parent after construction and forwards position, id
 * and recyclable-state calls to it.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolderWrapper(val itemView: View) {
    lateinit var parent: RecyclerView.ViewHolder

    /**
     * parent must be assigned before any member is used, or lateinit access throws.
     */
    val layoutPosition: Int get() = parent.layoutPosition

    val oldPosition: Int get() = parent.oldPosition

    /**
     * The Long id is narrowed with toInt(), so values outside the Int range lose their high bits.
     */
    val itemId: Int get() = parent.itemId.toInt()

    fun isRecyclable(): Boolean = parent.isRecyclable

    fun setRecyclable(recyclable: Boolean) {
        parent.setIsRecyclable(recyclable)
    }
}
