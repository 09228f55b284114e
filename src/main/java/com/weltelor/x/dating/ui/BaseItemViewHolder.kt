package com.weltelor.x.dating.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of an [com.weltelor.x.message.ui.EmptyAwareAdapter]: binds one item of type [T].
 * A bind with payloads binds the whole item again unless the holder does less.
 */
abstract class BaseItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(data: T, position: Int)

    open fun bindPayloads(data: T, position: Int) {
        bind(data, position)
    }
}
