package com.weltelor.x.message.ui.item.viewbinder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ViewHolderWrapper(val itemView: View) {
    /**
     * Must be assigned before any member here is read; otherwise access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parent: RecyclerView.ViewHolder

    val layoutPosition: Int get() = parent.f()

    val oldPosition: Int get() = parent.e()

    val itemId: Int get() = parent.g()

    fun isRecyclable(): Boolean = parent.z()

    fun setRecyclable(recyclable: Boolean) {
        parent.a(recyclable)
    }
}
